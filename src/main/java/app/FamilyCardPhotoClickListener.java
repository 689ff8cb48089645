/*
 * On tap, opens an image preview of the family card photo, using the "url" field of the activity's
 * kkDocument. That field must be present when the view is clicked.
 */
package app;

import android.view.View;

import id.co.melleno.mone.InfoPersonalDocumentActivity;

public class FamilyCardPhotoClickListener implements View.OnClickListener {
    public final InfoPersonalDocumentActivity activity;

    public FamilyCardPhotoClickListener(InfoPersonalDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.openImagePreview(
            "Foto Kartu Keluarga (KK)",
            this.activity.kkDocument.get("url").getAsString()
        );
    }
}
