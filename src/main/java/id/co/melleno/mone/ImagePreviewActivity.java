/*
 * Shows one remote image full screen and turns the user's menu choice into an activity result for
 * the caller. onCreate checks the url extra, loads a resized copy with Picasso behind a progress
 * dialog, and builds an image picker dialog tied to request code 99. The permission callback also
 * works under code 99, and anything that comes back under that code is forwarded as result 99 with
 * its data. Confirming deletion returns result 3333 instead. The editable and removable extras
 * decide which menu items stay visible.
 */
package id.co.melleno.mone;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.ui.dialog.ProgressDialog;
import app.util.AppUtilsKt;

public class ImagePreviewActivity extends AppCompatActivity {

    public String title;
    public boolean editable;
    public boolean removable;
    public AlertDialog optionsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        // A missing or empty url closes the screen at once, because there is nothing to preview.
        String url = extras.getString("url", "");
        if (TextUtils.isEmpty(url)) {
            finish();
        }
        else {
            title = extras.getString("title", "");
            editable = extras.getBoolean("editable", false);
            removable = extras.getBoolean("removable", false);
            AppUtilsKt.setupToolbar(this, R.id.toolbar_image_preview, title, true)
                    .setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });

            final ProgressDialog progressDialog = new ProgressDialog(this);
            ImageView imagePreviewView = findViewById(R.id.image_preview);

            progressDialog.showWithMessage("Memuat gambar...");
            // getResizedImageUrl first rewrites the URL to ask for a 1000 by 1000 variant. Picasso
            // then scales it again on the device: a width of 0 in resize keeps the aspect ratio,
            // so the bitmap ends up 1000 pixels high.
            RequestCreator request = Picasso.get().load(AppUtilsKt.getResizedImageUrl(url, 1000, 1000, "ar"));
            request.resize(0, 1000);
            request.error(R.drawable.ic_no_image2);
            request.placeholder(R.drawable.ic_no_image2);
            // Both callback paths dismiss the progress dialog, so it closes whether the load
            // succeeds or falls back to the error drawable.
            request.into(imagePreviewView, new Callback() {
                @Override
                public void onError(Exception e) {
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess() {
                    progressDialog.dismiss();
                }
            });

            // Request code 99 is shared with onRequestPermissionsResult and onActivityResult
            // below, and all three must agree for a picked image to reach the caller.
            optionsDialog = AppUtilsKt.createImagePickerDialog(this, 99);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the request code is read here, not grantResults. 1001 leads to pickImage and 1002
        // to capturePhoto, both under code 99.
        if (requestCode == 1001) {
            AppUtilsKt.pickImage(this, 99);
        }
        else if (requestCode == 1002) {
            AppUtilsKt.capturePhoto(this, 99);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result under code 99 is passed on with its data intent unchanged, whatever
        // resultCode it carried. The caller always sees code 99 and has to inspect the intent
        // itself.
        if (requestCode == 99) {
            setResult(99, data);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_save_white, menu);

        // Items are hidden by position, not by id: item 0 when removable is false and item 1 when
        // editable is false. The try blocks absorb a menu with fewer items, where getItem throws.
        if (!removable) {
            try {
                menu.getItem(0).setVisible(false);
            } catch (Exception ignored) {}
        }

        if (!editable) {
            try {
                menu.getItem(1).setVisible(false);
            } catch (Exception ignored) {}
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_icon_white) {
            AppUtilsKt.showAlertDialog(this, "Konfirmasi",
                    "Kamu yakin akan menghapus gambar " + title + "?",
                    "Batal", "Hapus", null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming returns result 3333 with no data and closes the screen.
                            setResult(3333);
                            finish();
                        }
                    });
        }
        else if (item.getItemId() == R.id.edit_icon_white) {
            optionsDialog.show();
        }

        return true;
    }
}
