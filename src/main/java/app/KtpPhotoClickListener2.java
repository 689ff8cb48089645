package app;

import android.view.View;

import id.co.melleno.mone.InfoPersonalDocumentActivity;

public class KtpPhotoClickListener2 implements View.OnClickListener {
    public final InfoPersonalDocumentActivity activity;

    public KtpPhotoClickListener2(InfoPersonalDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // ktpDocument must hold "url" as a string, or the click throws.
        this.activity.openImagePreview("Foto KTP", this.activity.ktpDocument.get("url").getAsString());
    }
}
