/*
 * Click handler that opens an image preview titled Foto Buku Nikah. It shows the url field of the
 * activity's marriageDocument JSON, so marriageDocument must hold a url string before the click.
 */
package app;

import android.view.View;

import id.co.melleno.mone.InfoPersonalDocumentActivity;

public class MarriageCertClickListener implements View.OnClickListener {

    public final InfoPersonalDocumentActivity activity;

    public MarriageCertClickListener(InfoPersonalDocumentActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.openImagePreview("Foto Buku Nikah",
                activity.marriageDocument.get("url").getAsString());
    }
}
