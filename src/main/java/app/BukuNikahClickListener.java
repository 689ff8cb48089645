/*
 * Handles taps on the marriage book document slot. With no loaded data, it records request code
 * 6666 and opens the matching picker. Otherwise it opens an editable, removable preview of the
 * stored image for a result under the same code.
 */
package app;

import android.content.Intent;
import android.view.View;

import id.co.melleno.mone.ImagePreviewActivity;
import id.co.melleno.mone.InfoDocumentEditActivity;

public class BukuNikahClickListener implements View.OnClickListener {

    public final InfoDocumentEditActivity activity;

    public BukuNikahClickListener(InfoDocumentEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.marriageData == null) {
            activity.pendingPermissionCode = 6666;
            activity.marriagePicker.show();
        } else {
            Intent intent = new Intent(activity, ImagePreviewActivity.class);
            intent.putExtra("editable", true);
            intent.putExtra("removable", true);
            intent.putExtra("title", "Foto Buku Nikah");
            try {
                // A record without a string "url" leaves this extra out, and the preview still
                // opens.
                intent.putExtra("url", activity.marriageData.get("url").getAsString());
            } catch (Exception ignored) {
            }
            activity.startActivityForResult(intent, 6666);
        }
    }
}
