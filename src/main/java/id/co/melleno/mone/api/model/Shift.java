/*
 * Shift timing record filled by Gson. Start and end are kept as strings, totalSeconds and
 * lateTolerance as nullable Long, and crossDays as a flag that defaults to false. It can also hold
 * another Shift in its own shift field. The getters and setters only pass values through. Nothing
 * parses the times or checks them against totalSeconds.
 */
package id.co.melleno.mone.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Shift implements Serializable {

    public String id;
    public String name;
    /**
     * The field is bound to the key string exactly as written here, so any edit to that string
     * changes which JSON key fills lateTolerance.
     */
    @SerializedName("late_tolerannce")
    public Long lateTolerance;
    @SerializedName("shift_start")
    public String shiftStart;
    @SerializedName("shift_end")
    public String shiftEnd;
    /**
     * Boxed Long, so a missing key leaves null, and unboxing that null into a long throws
     * NullPointerException.
     */
    @SerializedName("total_seconds")
    public Long totalSeconds;
    public Shift shift;
    /**
     * A primitive with an initializer, so when the key is absent the value stays false.
     */
    @SerializedName("cross_days")
    public boolean crossDays = false;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShiftStart() {
        return shiftStart;
    }

    public String getShiftEnd() {
        return shiftEnd;
    }

    public Shift getShift() { return shift; }

    public Long getTotalSeconds() {
        return totalSeconds;
    }

    public Long getLateTolerance() {
        return lateTolerance;
    }

    public boolean isCrossDays() {
        return crossDays;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLateTolerance(Long lateTolerance) {
        this.lateTolerance = lateTolerance;
    }

    public void setShiftStart(String shiftStart) {
        this.shiftStart = shiftStart;
    }

    public void setShiftEnd(String shiftEnd) {
        this.shiftEnd = shiftEnd;
    }

    public void setTotalSeconds(Long totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

    public void setShift(Shift shift) { this.shift = shift; }

    public void setCrossDays(boolean crossDays) { this.crossDays = crossDays; }

}
