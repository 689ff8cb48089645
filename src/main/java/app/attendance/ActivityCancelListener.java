package app.attendance;

import android.content.DialogInterface;

import i.b.c.m_2;

/**
 * Cancel handler: closes the dialog, then passes the activity and requestCode to j.e.a.c.x.
 */
public class ActivityCancelListener implements DialogInterface.OnClickListener {
    public final m_2 activity;
    public final int requestCode;

    public ActivityCancelListener(m_2 activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
        j.e.a.c.x(activity, requestCode);
    }
}
