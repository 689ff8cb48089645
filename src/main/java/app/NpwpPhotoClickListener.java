/*
 * Click handler that opens an image preview titled Foto NPWP. It shows the url field of the
 * activity's npwpDocument JSON, so npwpDocument must hold a url string before the click.
 */
package app;

import android.view.View;

import id.co.melleno.mone.InfoPersonalDocumentActivity;

public class NpwpPhotoClickListener implements View.OnClickListener {

    public final InfoPersonalDocumentActivity activity;

    public NpwpPhotoClickListener(InfoPersonalDocumentActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.openImagePreview("Foto NPWP",
                activity.npwpDocument.get("url").getAsString());
    }
}
