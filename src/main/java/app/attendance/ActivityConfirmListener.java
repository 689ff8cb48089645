package app.attendance;

import android.content.DialogInterface;

import i.b.c.m_2;

/**
 * Confirm handler: closes the dialog, then passes the activity and requestCode to j.e.a.c.i.
 */
public class ActivityConfirmListener implements DialogInterface.OnClickListener {
    public final m_2 activity;
    public final int requestCode;

    public ActivityConfirmListener(m_2 activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
        j.e.a.c.i(activity, requestCode);
    }
}
