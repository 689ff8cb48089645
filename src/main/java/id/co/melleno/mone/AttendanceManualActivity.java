/*
 * A form screen for entering attendance by hand. It reads the location, radius, title, date and
 * any earlier note, reason and photo from the launching intent's extras, and closes itself when a
 * required value is missing or cannot be parsed. The user picks one of three reasons, types a note
 * and takes a camera photo; the photo is rotated, compressed and uploaded to an image-colour
 * check. Submitting checks the reason, then the note, then the photo, and hands all values back
 * with result code 107. photoFile is the shared state, written by the extras, openCamera, the
 * capture result, showPhoto and resetPhoto.
 */
package id.co.melleno.mone;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import id.co.melleno.mone.api.model.LocationRadius;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import app.util.AppUtilsKt;
import app.AttendanceManualPhotoCallback;
import app.attendance.ui.SpinnerAdapter;
import app.network.TokenManager;
import app.network.api.AttachmentApi;
import app.ui.dialog.ProgressDialog;
import app.attendance.DateUtils;
import app.attendance.TextChangeListener;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@SuppressLint("SetTextI18n")
public class AttendanceManualActivity extends AppCompatActivity {
    /**
     * The current photo; null means no photo, and submit refuses to finish while it is null.
     */
    public File photoFile;

    public Location location;
    public LocationRadius radius;
    public String title;
    public String date;

    public EditText dateView;
    public TextView locationView;
    public TextView descView;
    public TextView limitView;
    public ImageView photoView;
    public View photoChooser;
    public Button submitButton;
    public Spinner reasonSpinner;

    public SpinnerAdapter reasonAdapter;
    public ArrayList<JsonObject> reasonItems;
    /**
     * Position 0 is the placeholder prompt entry, so submit treats 0 as no reason chosen.
     */
    public int selectedIndex = 0;

    public TextView labelView;

    public TokenManager apiClient;

    public ProgressDialog loadingDialog;

    /**
     * Makes the given file the current photo and loads it into photoView through Picasso, showing
     * the small logo while loading or when loading fails.
     */
    public void showPhoto(File photo) {
        photoFile = photo;

        RequestCreator photoSpec = Picasso.get().load(photoFile);
        photoSpec.error(R.drawable.ic_logo_small);
        photoSpec.placeholder(R.drawable.ic_logo_small);

        photoSpec.into(photoView, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 is the request code openCamera passes for the capture; resultCode is not consulted,
        // so whether to go on depends only on photoFile decoding into a bitmap.
        if (requestCode == 99) {
            // photoFile at this point is the target file that openCamera handed to the camera.
            Bitmap thumbnail = photoFile != null ? AppUtilsKt.decodeRotatedBitmap(photoFile.getPath()) : null;

            if (photoFile != null && thumbnail != null) {
                File photo = AppUtilsKt.saveCompressedBitmap(this, thumbnail);

                // The compressed copy replaces the raw capture before the upload starts, so a
                // submit made while the check is still running sends the compressed file.
                photoFile = photo;
                loadingDialog.showWithMessage("Mengecek foto...");

                AttachmentApi api = apiClient.retrofit.create(AttachmentApi.class);
                AttendanceManualPhotoCallback callback = new AttendanceManualPhotoCallback(this, photo);

                RequestBody reqFile = RequestBody.create(MediaType.parse("image/jpg"), photo);
                // The multipart field is named "files", and ".jpg" is appended to whatever name
                // saveCompressedBitmap gave the file.
                MultipartBody.Part files = MultipartBody.Part.createFormData("files", photo.getName() + ".jpg", reqFile);
                // The call is asynchronous and returns at once; the loading dialog stays up until
                // the callback, which holds this activity and the photo, handles the response.
                api.checkImageColor(files).enqueue(callback);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attendance_manual);
        Bundle extras = getIntent().getExtras();

        // Every required value that is missing ends the activity without setting a result.
        if (extras == null) {
            finish();
            return;
        }

        apiClient = new TokenManager(this);

        //Untuk data lokasi
        try {
            // location_radius arrives as a JSON string; with the empty default Gson yields null,
            // and the null check below catches that.
            radius = new Gson().fromJson(extras.getString("location_radius", ""), LocationRadius.class);
        } catch (Exception e) {
            finish();
            return;
        }

        if (radius == null) {
            finish();
            return;
        }

        try {
            // The coordinates default to 0,0 when the extras lack them, and the radius gets this
            // point as its target.
            location = new Location("");
            location.setLatitude(extras.getDouble("latitude", 0d));
            location.setLongitude(extras.getDouble("longitude", 0d));

            radius.setTarget(location);
        } catch (Exception e) {
            finish();
            return;
        }

        if (location == null) {
            finish();
            return;
        }

        // The title defaults to "Clock in" and is used lowercased in labels, as the button text
        // and as a returned extra.
        title = extras.getString("title", "Clock in");
        date = extras.getString("date", "");

        if (TextUtils.isEmpty(date)) {
            finish();
            return;
        }

        if (TextUtils.isEmpty(radius.getName())) {
            finish();
            return;
        }

        try {
            // The "file" extra is read as a Serializable File; a failed cast leaves no photo.
            photoFile = (File) extras.get("file");
        } catch (Exception e) {
            photoFile = null;
        }

        labelView = findViewById(R.id.manual_label);
        labelView.setText("Jenis " + title.toLowerCase());

        dateView = findViewById(R.id.manual_date);
        String formattedDate = DateUtils.formatParsedDate(date, "yyyy-MM-dd HH:mm:ss");
        dateView.setText(formattedDate);

        locationView = findViewById(R.id.manual_location);
        // Locale.US keeps the decimal separator a dot whatever the device locale; for example -6.2
        // and 106.816666 show as "-6.20000,106.81667".
        locationView.setText(String.format(Locale.US, "%.5f,%.5f", location.getLatitude(), location.getLongitude()));

        descView = findViewById(R.id.manual_desc);
        descView.setText("");

        photoChooser = findViewById(R.id.manual_photo_chooser);
        photoView = findViewById(R.id.manual_photo);
        limitView = findViewById(R.id.manual_limit_desc);

        // Four entries: index 0 is the prompt with no image, and indices 1 to 3 are the reasons
        // with drawable ids stored as numbers. The selected entry's title is what gets returned as
        // the reason.
        reasonItems = new ArrayList<JsonObject>();

        reasonItems.add(new JsonObject());
        reasonItems.add(new JsonObject());
        reasonItems.add(new JsonObject());
        reasonItems.add(new JsonObject());

        reasonItems.get(0).addProperty("title", "Pilih jenis " + title.toLowerCase());

        reasonItems.get(1).addProperty("title", "Rapat");
        reasonItems.get(1).addProperty("image", R.drawable.ic_group);

        reasonItems.get(2).addProperty("title", "Izin/Sakit");
        reasonItems.get(2).addProperty("image", R.drawable.ic_logout);

        reasonItems.get(3).addProperty("title", "WFH");
        reasonItems.get(3).addProperty("image", R.drawable.ic_home);

        reasonAdapter = new SpinnerAdapter(this);
        reasonAdapter.addAll(reasonItems);

        reasonSpinner = findViewById(R.id.manual_spinner);
        reasonSpinner.setAdapter(reasonAdapter);

        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This also fires on the spinner's first layout and after the programmatic
                // setSelection below.
                selectedIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        descView.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // Shows the counter as "n/255", with null or empty text showing 0/255; the length
                // is only displayed, not limited, here.
                int count = 0;

                if (!TextUtils.isEmpty(text)) {
                    count = text.length();
                }

                limitView.setText(count + "/255");
            }
        });

        submitButton = findViewById(R.id.manual_button);
        submitButton.setText(title);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = null;

                // Only the first failing check produces a message, in the order reason, note,
                // photo.
                if (selectedIndex == 0) {
                    message = "Silahkan pilih jenis " + title.toLowerCase() + " terlebih dahulu.";
                } else if (TextUtils.isEmpty(descView.getText().toString())) {
                    message = "Silahkan lengkapi keterangan.";
                } else if (photoFile == null) {
                    message = "Silahkan ambil foto terlebih dahulu.";
                } else {
                    Intent result = new Intent();
                    result.putExtra("latitude", location.getLatitude());
                    result.putExtra("longitude", location.getLongitude());
                    result.putExtra("location_radius", new Gson().toJson(radius));
                    result.putExtra("note", descView.getText().toString());
                    result.putExtra("file", photoFile);
                    result.putExtra("title", title);
                    // The reason is the chosen entry's title, for example "Izin/Sakit".
                    result.putExtra("reason", reasonItems.get(selectedIndex).get("title").getAsString());

                    // 107 is the result code the caller must check for; leaving by the toolbar
                    // sets no result.
                    setResult(107, result);
                    finish();

                    return;
                }

                showMessage(message);
            }
        });

        AppUtilsKt.setupToolbar(AttendanceManualActivity.this, R.id.toolbar_attendance_manual, "Keterangan " + title, false)
                .setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        photoChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        // Same loading as showPhoto, but photoFile is already set from the extras.
        if (photoFile != null) {
            RequestCreator photoSpec = Picasso.get().load(photoFile);
            photoSpec.error(R.drawable.ic_logo_small);
            photoSpec.placeholder(R.drawable.ic_logo_small);

            photoSpec.into(photoView, null);
        }

        String previousNote = extras.getString("note", "");
        if (!TextUtils.isEmpty(previousNote)) {
            descView.setText(previousNote);
            // Set directly as well, so the counter matches the restored note.
            limitView.setText(previousNote.length() + "/255");
        }

        String previousReason = extras.getString("reason", "");
        if (!TextUtils.isEmpty(previousReason)) {
            // "Rapat" maps to 1, "Izin/Sakit" becomes "Izin" after removing "/Sakit" and maps to
            // 2, and "WFH" maps to 3. Any other value leaves the placeholder selected. The removal
            // is case-sensitive while the comparison is not.
            if ("rapat".equalsIgnoreCase(previousReason)) {
                reasonSpinner.setSelection(1);
            } else if ("izin".equalsIgnoreCase(previousReason.replace("/Sakit", ""))) {
                reasonSpinner.setSelection(2);
            } else if ("wfh".equalsIgnoreCase(previousReason)) {
                reasonSpinner.setSelection(3);
            }
        }

        // onActivityResult uses this dialog, and it exists only when onCreate runs to the end.
        loadingDialog = new ProgressDialog(this);
    }

    /**
     * Clears the current photo and the image so submit asks for a new one; the given photo is
     * shown again, if it still exists, only when the clearing throws.
     */
    public void resetPhoto(File photo) {
        try {
            photoFile = null;
            photoView.setImageDrawable(null);
        } catch (Exception e) {
            if (photo != null && photo.exists()) {
                showPhoto(photo);
            }
        }
    }

    /**
     * A dialog titled "Informasi" with a single close button that only dismisses it.
     */
    public void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog);
        builder.setTitle("Informasi");
        builder.setMessage(message);

        builder.setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    public void openCamera() {
        try {
            // If creating the file fails, no capture starts and photoFile keeps its previous value.
            photoFile = AppUtilsKt.createImageFile();
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }

        // 99 matches the check in onActivityResult and 1002 matches the one in
        // onRequestPermissionsResult.
        AppUtilsKt.capturePhotoToFile(this, 99, 1002, photoFile);
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity when it is destroyed
        // during an upload.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked; once permission is granted the capture restarts
        // with a fresh image file.
        if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1002) {
            openCamera();
        }
    }
}
