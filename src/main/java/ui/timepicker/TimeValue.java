/*
 * Value of hours, minutes and seconds that can be passed through a Parcel and ordered. Equality,
 * hashing and ordering all use one total: hours*3600 + minutes*60 + seconds.
 */
package ui.timepicker;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeValue implements Parcelable, Comparable<TimeValue> {

    public int hours;
    public int minutes;
    public int seconds;

    public static final Parcelable.Creator<TimeValue> CREATOR = new Parcelable.Creator<TimeValue>() {
        @Override
        public TimeValue createFromParcel(Parcel source) {
            return new TimeValue(source);
        }

        @Override
        public TimeValue[] newArray(int size) {
            return new TimeValue[size];
        }
    };

    @Override
    public int compareTo(TimeValue other) {
        // Difference of the second totals: 1h 0m 0s against 0h 30m 0s gives 3600 - 1800 = 1800, so
        // a positive result means this value has the larger total.
        return hashCode() - other.hashCode();
    }

    @Override
    public int hashCode() {
        // Example for 1h 2m 3s: 3600 + 120 + 3 = 3723. Fields are not normalised, so 0h 60m 0s
        // also gives 3600.
        int result = 0;
        result = result + (hours * 60 * 60);
        result = result + (minutes * 60);
        result = result + seconds;
        return result;
    }

    /**
     * Reads in the same order that writeToParcel writes, hours then minutes then seconds; changing
     * one order without the other swaps fields.
     */
    public TimeValue(Parcel parcelIn) {
        hours = parcelIn.readInt();
        minutes = parcelIn.readInt();
        seconds = parcelIn.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (TimeValue.class != (obj.getClass())) {
            return false;
        } else {
            TimeValue other = (TimeValue) obj;
            // Values are equal when their totals match, e.g. 0h 60m 0s and 1h 0m 0s, which keeps
            // equals consistent with hashCode and compareTo.
            int thisHash = hashCode();
            int thatHash = other.hashCode();
            if (thisHash != thatHash) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders 1h 2m 3s as the text 1h 2m 3s, with the fields as stored and no padding.
        return new StringBuilder("")
                .append(hours)
                .append("h ")
                .append(minutes)
                .append("m ")
                .append(seconds)
                .append("s").toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hours);
        dest.writeInt(minutes);
        dest.writeInt(seconds);
    }
}
