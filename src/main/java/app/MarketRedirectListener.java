/*
 * Closes the dialog and opens the store listing for id.co.melleno.mone through a market: URI in an
 * ACTION_VIEW intent started from the main activity.
 */
package app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import id.co.melleno.mone.MainActivity;

public class MarketRedirectListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public MarketRedirectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Uri uri = Uri.parse("market://details?id=id.co.melleno.mone");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }
}
