/*
 * Immutable Serializable holder for four strings (nama, posisi, startDate and endDate) fixed by
 * the constructor and exposed only by getters. The dates stay as the strings given, with no
 * parsing and no check that startDate comes before endDate.
 */
package id.co.melleno.mone.api.model;

import java.io.Serializable;

public class LeaveTimModel implements Serializable {

    private final String nama;
    private final String posisi;
    private final String startDate;
    private final String endDate;

    public LeaveTimModel(String nama, String posisi, String startDate, String endDate) {
        this.nama = nama;
        this.posisi = posisi;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getEndDate() {
        return endDate;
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

}
