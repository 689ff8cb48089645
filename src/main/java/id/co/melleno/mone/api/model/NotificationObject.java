/*
 * Mutable Serializable record with public fields: text, ids, a read flag that starts false, and an
 * items list of further NotificationObject values that starts empty rather than null.
 */
package id.co.melleno.mone.api.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotificationObject implements Serializable {

    public String articleId;

    public String title;

    public String message;

    public String type;

    public String date;

    public String priority;

    public List<NotificationObject> items = new ArrayList<>();

    public String leaveClaimId;

    public String attendanceId;

    public String shiftId;

    public boolean read = false;

    /**
     * True only when type, title and message are all non-null and non-empty; the other fields do
     * not affect the result.
     */
    public boolean valid() {
        return !TextUtils.isEmpty(type) &&
                !TextUtils.isEmpty(title) &&
                !TextUtils.isEmpty(message);
    }

}
