package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;

import app.attendance.GalleryPickListener;
import app.attendance.CameraCaptureListener;
import app.network.TokenManager;
import app.network.api.NoopJsonCallback;
import app.network.api.NotificationApi;
import app.network.storage.DataStore;

import id.co.melleno.mone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The app's static helpers: toolbar, alerts, keyboard, photos, image URLs, versions and device
 * checks.
 */
public class AppUtilsKt {

    /**
     * The file of the last capturePhoto, returned by getFileFromIntent when the camera answers
     * without a uri.
     */
    private static File capturedFile;

    /**
     * Installs the toolbar as the action bar with the title and a back arrow. onDarkHeader is for
     * screens whose toolbar lies on a dark or coloured header (profile, photo preview): the title
     * and the arrow are then white.
     */
    public static Toolbar setupToolbar(AppCompatActivity activity, int toolbarId, String title, boolean onDarkHeader) {
        Toolbar toolbar = activity.findViewById(toolbarId);
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        // The title is a TextView custom view, which screens read back through getCustomView().
        TextView titleView = (TextView) activity.getLayoutInflater().inflate(R.layout.title_view, null);
        titleView.setText(title);
        if (onDarkHeader) {
            titleView.setTextColor(Color.WHITE);
        }
        if (actionBar != null) {
            actionBar.setCustomView(titleView);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (onDarkHeader) {
            Drawable arrow = toolbar.getNavigationIcon();
            if (arrow != null) {
                arrow.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
        }
        return toolbar;
    }

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context, R.style.Dialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }

    /**
     * Not cancelable, so the listener always runs when the alert closes.
     */
    public static void showAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context, R.style.Dialog)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", listener)
                .create()
                .show();
    }

    /**
     * A null label leaves its button out; a null listener just closes the alert.
     */
    public static void showAlertDialog(Context context, String title, String message, String positive, String negative,
                                       DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        new AlertDialog.Builder(context, R.style.Dialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, onPositive)
                .setNegativeButton(negative, onNegative)
                .create()
                .show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        hideKeyboardFromView(view);
    }

    public static void hideKeyboardFromView(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * An empty JPEG file in the temporary directory, which Android sets to the app's cache
     * directory.
     */
    public static File createImageFile() throws IOException {
        return File.createTempFile("JPEG_" + System.currentTimeMillis() + "_", ".jpg");
    }

    /**
     * Decodes the file and turns it upright as its EXIF orientation says. Null when it does not
     * decode.
     */
    public static Bitmap decodeRotatedBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            Log.e("APP_UTILS", "decodeRotatedBitmap: " + e.getMessage());
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a JPEG of quality 80 into a new file in the cache directory.
     */
    public static File saveCompressedBitmap(Context context, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            Log.e("APP_UTILS", "saveCompressedBitmap: " + e.getMessage());
        }
        return file;
    }

    /**
     * Opens the camera into a new file, which getFileFromIntent returns afterwards. Without the
     * camera permission it is asked for under request 1002 instead.
     */
    public static void capturePhoto(Activity activity, int requestCode) {
        try {
            capturedFile = createImageFile();
        } catch (IOException e) {
            capturedFile = null;
        }
        capturePhotoToFile(activity, requestCode, 1002, capturedFile);
    }

    /**
     * Opens the camera to write into file; the result comes back under requestCode. Without the
     * camera permission it is asked for under permissionCode instead, and nothing is opened.
     */
    public static void capturePhotoToFile(Activity activity, int requestCode, int permissionCode, File file) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, permissionCode);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (file != null) {
            Uri uri = FileProvider.getUriForFile(activity, "id.co.melleno.mone.fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Camera or gallery; either answers under requestCode.
     */
    public static AlertDialog createImagePickerDialog(AppCompatActivity activity, int requestCode) {
        return new AlertDialog.Builder(activity, R.style.Dialog)
                .setTitle("Pilih sumber gambar")
                .setPositiveButton("Camera", new CameraCaptureListener(activity, requestCode))
                .setNegativeButton("Gallery", new GalleryPickListener(activity, requestCode))
                .create();
    }

    /**
     * Copies the picked image into a new file in the cache directory. A result without a uri is
     * the camera's, so the file of the last capturePhoto is returned. Null when the copy fails.
     */
    public static File getFileFromIntent(Context context, Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return capturedFile;
        }
        File file = new File(context.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            Log.e("APP_UTILS", "getFileFromIntent: " + e.getMessage());
            return null;
        }
        return file;
    }

    /**
     * Asks the server for the image cropped to width x height.
     */
    public static String getCroppedImageUrl(String url, int width, int height) {
        return getResizedImageUrl(url, width, height, "crop");
    }

    /**
     * Adds the server's resize parameters to the URL; mode "ar" keeps the aspect ratio.
     */
    public static String getResizedImageUrl(String url, int width, int height, String mode) {
        return url + (url.contains("?") ? "&" : "?") + "width=" + width + "&height=" + height + "&mode=" + mode;
    }

    /**
     * Positive when other is a newer dotted version than current, negative when older, 0 when
     * equal. Missing parts count as 0, so "1.0" equals "1.0.0".
     */
    public static int compareVersions(String current, String other) {
        String[] currentParts = current.split("\\.");
        String[] otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(currentParts.length, otherParts.length); i++) {
            int a = versionPart(currentParts, i);
            int b = versionPart(otherParts, i);
            if (a != b) {
                return b > a ? 1 : -1;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int index) {
        String digits = index < parts.length ? parts[index].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * The Indonesian label of an article category; NewsActivity maps the labels back.
     */
    public static String translateCategory(String category) {
        if ("Activity".equalsIgnoreCase(category)) {
            return "Aktivitas";
        } else if ("Announcement".equalsIgnoreCase(category)) {
            return "Pengumuman";
        } else if ("Vacancy".equalsIgnoreCase(category)) {
            return "Lowongan";
        } else if ("Contacts".equalsIgnoreCase(category)) {
            return "Kontak";
        } else if ("Guide".equalsIgnoreCase(category)) {
            return "Bantuan";
        }
        return category;
    }

    public static String trimString(String text) {
        return text == null ? null : text.trim();
    }

    /**
     * A build signed with test keys, or a su binary in one of the usual places.
     */
    public static boolean isDeviceRooted(Context context) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.FINGERPRINT.contains("sdk_gphone")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    /**
     * Opens a WhatsApp chat with the number. Only its digits are kept, and a leading 0 becomes the
     * Indonesian country code 62, as wa.me needs the international form.
     */
    public static void openWhatsApp(Context context, String phone) {
        String number = phone.replaceAll("\\D", "");
        if (number.startsWith("0")) {
            number = "62" + number.substring(1);
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + number)));
    }

    /**
     * Registers the push token with the server for the saved username and this device.
     */
    public static void sendUserToken(Context context, String token) {
        TokenManager manager = new TokenManager(context);
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        body.addProperty("username", manager.prefs.prefs.getString("username", null));
        body.addProperty("device_id", getDeviceId(context));
        manager.retrofit.create(NotificationApi.class).registerToken(body).enqueue(new NoopJsonCallback());
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The username as an FCM topic name: every character outside [a-zA-Z0-9-_.~%] becomes "_",
     * so "jane@example.com" gives "jane_example.com".
     */
    public static String toTopic(String username) {
        return username.replaceAll("[^a-zA-Z0-9\\-_.~%]", "_");
    }

    /**
     * The PIN as it is stored: "salt:hash" in Base64, PBKDF2 over the PIN with a random 16-byte salt.
     */
    public static String hashPin(String pin) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(pbkdf2(pin, salt), Base64.NO_WRAP);
    }

    /**
     * Whether the typed PIN is the one whose hash hashPin stored.
     */
    public static boolean pinMatches(String stored, String pin) {
        String[] parts = stored.split(":");
        return parts.length == 2 && !TextUtils.isEmpty(pin) && MessageDigest.isEqual(
                Base64.decode(parts[1], Base64.NO_WRAP), pbkdf2(pin, Base64.decode(parts[0], Base64.NO_WRAP)));
    }

    private static byte[] pbkdf2(String pin, byte[] salt) {
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(pin.toCharArray(), salt, 10000, 256)).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stored PIN's hash, or "" without a PIN. A PIN that an older version kept in plain text is
     * replaced by its hash first.
     */
    public static String storedPin(DataStore store) {
        String pin = store.prefs.getString("pin", "");
        if (!TextUtils.isEmpty(pin) && !pin.contains(":")) {
            pin = hashPin(pin);
            store.prefs.edit().putString("pin", pin).apply();
        }
        return pin;
    }
}
