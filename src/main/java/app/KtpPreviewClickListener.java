/*
 * On tap, opens an image preview of the KTP photo, using the "url" field of the activity's
 * ktpDocument, which must be present.
 */
package app;

import android.view.View;

import id.co.melleno.mone.InfoPersonalDocumentActivity;

public class KtpPreviewClickListener implements View.OnClickListener {
    public final InfoPersonalDocumentActivity activity;

    public KtpPreviewClickListener(InfoPersonalDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.openImagePreview("Foto KTP", this.activity.ktpDocument.get("url").getAsString());
    }
}
