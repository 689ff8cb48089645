package app;

import android.app.AlertDialog;
import android.view.View;

import id.co.melleno.mone.ProfileActivity;

/**
 * Dismisses the dialog given at construction on a click; the profile activity argument is accepted
 * but not stored.
 */
public class ProfileDialogDismissListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public ProfileDialogDismissListener(ProfileActivity activity, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
