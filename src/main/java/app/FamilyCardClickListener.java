/*
 * Handles taps on the family card slot. With no loaded data, it records request code 9999 and
 * opens the matching picker. Otherwise it opens an editable, removable preview of the stored image
 * for a result under the same code.
 */
package app;

import android.content.Intent;
import android.view.View;

import id.co.melleno.mone.ImagePreviewActivity;
import id.co.melleno.mone.InfoDocumentEditActivity;

public class FamilyCardClickListener implements View.OnClickListener {

    public final InfoDocumentEditActivity activity;

    public FamilyCardClickListener(InfoDocumentEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.kkData == null) {
            activity.pendingPermissionCode = 9999;
            activity.kkPicker.show();
        } else {
            Intent intent = new Intent(activity, ImagePreviewActivity.class);
            intent.putExtra("editable", true);
            intent.putExtra("removable", true);
            intent.putExtra("title", "Foto Kartu Keluarga (KK)");
            try {
                // A record without a string "url" leaves this extra out, and the preview still
                // opens.
                intent.putExtra("url", activity.kkData.get("url").getAsString());
            } catch (Exception ignored) {
            }
            activity.startActivityForResult(intent, 9999);
        }
    }
}
