/*
 * Immutable value object that pairs a title and an int drawableImg with two counts, totalKaryawan
 * and totalPermintaanBaru. The constructor sets everything once and getters read it back. It
 * implements Serializable, has no setters and does no checking, so the counts can be any int.
 */
package id.co.melleno.mone.api.model;

import java.io.Serializable;

public class LeaveMenuModel implements Serializable {

    private final String title;
    private final int drawableImg;
    private final int totalKaryawan;
    private final int totalPermintaanBaru;

    public LeaveMenuModel(String title, int drawableImg, int totalKaryawan, int totalPermintaanBaru) {
        this.title = title;
        this.drawableImg = drawableImg;
        this.totalKaryawan = totalKaryawan;
        this.totalPermintaanBaru = totalPermintaanBaru;
    }

    public int getDrawableImg() {
        return drawableImg;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalKaryawan() {
        return totalKaryawan;
    }

    public int getTotalPermintaanBaru() {
        return totalPermintaanBaru;
    }
}
