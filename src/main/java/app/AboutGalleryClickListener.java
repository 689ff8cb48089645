/*
 * Click handler on the about screen that opens the gallery. It starts GalleryActivity with an
 * explicit intent built on the held AboutActivity.
 */
package app;

import android.content.Intent;
import android.view.View;

import id.co.melleno.mone.AboutActivity;
import id.co.melleno.mone.GalleryActivity;

public class AboutGalleryClickListener implements View.OnClickListener {

    public final AboutActivity activity;

    public AboutGalleryClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        activity.startActivity(intent);
    }
}
