package app;

import android.content.DialogInterface;

import id.co.melleno.mone.HomeActivity;

/**
 * Logs the user out through HomeActivity.logout whichever dialog button was pressed, since which
 * is ignored.
 */
public class HomeLogoutClickListener implements DialogInterface.OnClickListener {

    public final HomeActivity activity;

    public HomeLogoutClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.logout();
    }
}
