/*
 * Immutable holder for nama, posisi, startDate, endDate, a status string and an int idStatus, all
 * fixed by the constructor and read through getters. Nothing ties status to idStatus, so callers
 * must pass values that agree. Unlike LeaveTimModel, it does not implement Serializable.
 */
package id.co.melleno.mone.api.model;

public class LeaveTimRiwayatModel {

    private final String nama;
    private final String posisi;
    private final String startDate;
    private final String endDate;
    private final String status;
    private final int idStatus;

    public LeaveTimRiwayatModel(String nama, String posisi, String startDate, String endDate, String status, int idStatus) {
        this.nama = nama;
        this.posisi = posisi;
        this.startDate = startDate;
        this.endDate = endDate;
        this.status = status;
        this.idStatus = idStatus;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getIdStatus() {
        return idStatus;
    }

    public String getNama() {
        return nama;
    }

    public String getPosisi() {
        return posisi;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStatus() {
        return status;
    }
}
