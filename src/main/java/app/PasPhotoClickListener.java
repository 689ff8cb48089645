/*
 * Handles taps on the formal photo slot. With no loaded data, it records request code 5555 and
 * opens the matching picker. Otherwise it opens an editable, removable preview of the stored image
 * for a result under the same code.
 */
package app;

import android.content.Intent;
import android.view.View;

import id.co.melleno.mone.ImagePreviewActivity;
import id.co.melleno.mone.InfoDocumentEditActivity;

public class PasPhotoClickListener implements View.OnClickListener {

    public final InfoDocumentEditActivity activity;

    public PasPhotoClickListener(InfoDocumentEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.photoData == null) {
            activity.pendingPermissionCode = 5555;
            activity.photoPicker.show();
        } else {
            Intent intent = new Intent(activity, ImagePreviewActivity.class);
            intent.putExtra("editable", true);
            intent.putExtra("removable", true);
            intent.putExtra("title", "Pas foto resmi");
            try {
                // A record without a string "url" leaves this extra out, and the preview still
                // opens.
                intent.putExtra("url", activity.photoData.get("url").getAsString());
            } catch (Exception ignored) {
            }
            activity.startActivityForResult(intent, 5555);
        }
    }
}
