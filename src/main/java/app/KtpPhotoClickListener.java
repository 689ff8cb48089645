/*
 * Handles taps on the KTP slot. With no loaded data, it records request code 8888 and opens the
 * matching picker. Otherwise it opens an editable, removable preview of the stored image for a
 * result under the same code.
 */
package app;

import android.content.Intent;
import android.view.View;

import id.co.melleno.mone.ImagePreviewActivity;
import id.co.melleno.mone.InfoDocumentEditActivity;

public class KtpPhotoClickListener implements View.OnClickListener {

    public final InfoDocumentEditActivity activity;

    public KtpPhotoClickListener(InfoDocumentEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.ktpData == null) {
            activity.pendingPermissionCode = 8888;
            activity.ktpPicker.show();
        } else {
            Intent intent = new Intent(activity, ImagePreviewActivity.class);
            intent.putExtra("editable", true);
            intent.putExtra("removable", true);
            intent.putExtra("title", "Foto KTP");
            try {
                // A record without a string "url" leaves this extra out, and the preview still
                // opens.
                intent.putExtra("url", activity.ktpData.get("url").getAsString());
            } catch (Exception ignored) {
            }
            activity.startActivityForResult(intent, 8888);
        }
    }
}
