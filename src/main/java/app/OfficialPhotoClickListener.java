/*
 * Click handler that opens an image preview titled Pas foto resmi. It shows the url field of the
 * activity's photoDocument JSON, so photoDocument must hold a url string before the click.
 */
package app;

import android.view.View;

import id.co.melleno.mone.InfoPersonalDocumentActivity;

public class OfficialPhotoClickListener implements View.OnClickListener {

    public final InfoPersonalDocumentActivity activity;

    public OfficialPhotoClickListener(InfoPersonalDocumentActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.openImagePreview("Pas foto resmi",
                activity.photoDocument.get("url").getAsString());
    }
}
