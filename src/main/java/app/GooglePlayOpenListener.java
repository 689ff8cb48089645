package app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import id.co.melleno.mone.LoginActivity;

public class GooglePlayOpenListener implements DialogInterface.OnClickListener {
    public final LoginActivity activity;

    public GooglePlayOpenListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // The market scheme needs an installed app that handles it. With none, startActivity
        // throws ActivityNotFoundException.
        Uri uri = Uri.parse("market://details?id=id.co.melleno.mone");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        this.activity.startActivity(intent);
    }
}
