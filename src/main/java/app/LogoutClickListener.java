/*
 * Logs out on click: the stored session is cleared, the login screen is started with
 * FLAG_ACTIVITY_CLEAR_TOP and no transition animation, and the profile screen finishes.
 */
package app;

import android.content.Intent;
import android.view.View;

import id.co.melleno.mone.LoginActivity;
import id.co.melleno.mone.ProfileActivity;

public class LogoutClickListener implements View.OnClickListener {

    public final ProfileActivity activity;

    public LogoutClickListener(final ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.tokenStore.clearSession();

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }
}
