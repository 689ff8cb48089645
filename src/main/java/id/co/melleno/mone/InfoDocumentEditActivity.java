/*
 * Lets an employee replace the images attached to their KTP, KK, NPWP, marriage and official-photo
 * documents and send them to the server. onCreate reads the stored user profile, builds one
 * image-picker dialog per slot with its own request code, and starts loading the current "ktp"
 * attachment through loadDocument. onActivityResult routes each picked or cleared image by request
 * code into the matching File, JsonObject and preview views. The save menu item checks the
 * required slots and starts uploadDocument with "kk". Each upload deletes the stored attachment
 * under an "<employeeId>_<type>" key before posting the new file.
 */
package id.co.melleno.mone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import id.co.melleno.mone.api.model.EmployeeData;
import id.co.melleno.mone.api.model.UploadData;
import id.co.melleno.mone.api.model.UserProfile;

import app.DocumentLoadCallback;
import app.DocumentUploadCallback;
import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.AttachmentApi;
import app.network.api.AttachmentRepository;
import app.network.api.ProfileApi;
import app.network.storage.DataStore;
import app.ui.dialog.ProgressDialog;
import app.util.AppUtilsKt;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * The five document slots each own a File, a JsonObject, an edit layout, a preview image, an icon
 * and a picker dialog. A slot's state is changed only in onActivityResult and read by
 * onOptionsItemSelected and onBackPressed.
 */
public class InfoDocumentEditActivity extends AppCompatActivity {
    public TokenManager apiComponent;
    public ProfileApi profileApi;
    public AttachmentApi employeeDocumentApi;
    public AttachmentRepository documentRepository;
    /**
     * Not built separately: onCreate takes it from the TokenManager's prefs, so the profile read
     * here comes from the same store the network layer uses.
     */
    public DataStore localStorage;

    /**
     * Attachment metadata per slot. null means the slot is empty, which is what save validation
     * checks. A picked image creates the object and sets its "url" property to the local file URL.
     */
    public JsonObject kkData, ktpData, npwpData, photoData, marriageData;
    /**
     * Non-null only after the user picks an image on this screen. Data loaded from the server
     * never sets these, so they alone mark unsaved changes in onBackPressed.
     */
    public File kkFile, ktpFile, npwpFile, photoFile, marriageFile;

    public View ktpEditLayout, kkEditLayout, npwpEditLayout, photoEditLayout, marriageEditLayout;
    public ImageView ktpImage, kkImage, npwpImage, photoImage, marriageImage;
    public ImageView ktpIcon, kkIcon, npwpIcon, photoIcon, marriageIcon;
    /**
     * Each picker is bound to a distinct request code, which onActivityResult uses to tell the
     * slots apart; unsavedChangesDialog asks before discarding picked files.
     */
    public AlertDialog kkPicker, ktpPicker, npwpPicker, photoPicker, marriagePicker, unsavedChangesDialog;

    public UserProfile userProfile;
    /**
     * Request code forwarded to the camera or gallery helper once a permission prompt returns.
     * This class only reads it, so it stays 0 unless assigned from outside.
     */
    public int pendingPermissionCode = 0;

    public ProgressDialog loadingDialog;

    @SuppressLint("InflateParams")
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_document_edit);

        Toolbar toolbar = AppUtilsKt.setupToolbar(this, R.id.toolbar_info_document_edit, "Ubah lampiran dokumen", false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onBackPressed();
            }
        });

        apiComponent = new TokenManager(this);
        localStorage = apiComponent.prefs;
        employeeDocumentApi = apiComponent.retrofit.create(AttachmentApi.class);
        profileApi = apiComponent.retrofit.create(ProfileApi.class);
        documentRepository = new AttachmentRepository(apiComponent);
        loadingDialog = new ProgressDialog(this);
        userProfile = localStorage.read("user_profile", UserProfile.class);

        // Every later path calls userProfile.getEmployee().getId(), so the screen closes at once
        // without a profile or employee; the return stops the view setup from running after
        // finish().
        if (userProfile == null || userProfile.getEmployee() == null) {
            finish();
            return;
        }

        ktpEditLayout = findViewById(R.id.document_ktp_edit);
        ktpImage = findViewById(R.id.document_ktp_image_edit);
        kkEditLayout = findViewById(R.id.document_kk_edit);
        kkImage = findViewById(R.id.document_kk_image_edit);
        npwpEditLayout = findViewById(R.id.document_npwp_edit);
        npwpImage = findViewById(R.id.document_npwp_image_edit);
        photoEditLayout = findViewById(R.id.document_photo_edit);
        photoImage = findViewById(R.id.document_photo_image_edit);
        marriageEditLayout = findViewById(R.id.document_marriage_edit);
        marriageImage = findViewById(R.id.document_marriage_image_edit);

        ktpIcon = findViewById(R.id.document_ktp_image_edit_icon);
        kkIcon = findViewById(R.id.document_kk_image_edit_icon);
        npwpIcon = findViewById(R.id.document_npwp_image_edit_icon);
        photoIcon = findViewById(R.id.document_photo_image_edit_icon);
        marriageIcon = findViewById(R.id.document_marriage_image_edit_icon);

        // The number given to each picker comes back as requestCode in onActivityResult. For
        // example, the KK picker uses 9999, and case 9999 fills kkFile and kkData.
        kkPicker = AppUtilsKt.createImagePickerDialog(this, 9999);
        ktpPicker = AppUtilsKt.createImagePickerDialog(this, 8888);
        npwpPicker = AppUtilsKt.createImagePickerDialog(this, 7777);
        marriagePicker = AppUtilsKt.createImagePickerDialog(this, 6666);
        photoPicker = AppUtilsKt.createImagePickerDialog(this, 5555);

        unsavedChangesDialog = new AlertDialog.Builder(this, R.style.Dialog).create();
        View unsavedView = getLayoutInflater().inflate(R.layout.dialog_document_changed, null);
        unsavedChangesDialog.setView(unsavedView);
        View okButton = unsavedView.findViewById(R.id.dialog_document_change_ok);
        View cancelButton = unsavedView.findViewById(R.id.dialog_document_change_cancel);

        // Confirming the dialog closes the screen without uploading, so any picked files are
        // discarded.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                unsavedChangesDialog.dismiss();
            }
        });

        // The loading dialog is shown before the first request; on a network error loadDocument
        // dismisses it itself, while other outcomes are passed to DocumentLoadCallback.
        if (!loadingDialog.isShowing()) {
            loadingDialog.showWithMessage("Memuat data...");
            loadDocument("ktp", new DocumentLoadCallback(this));
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    /**
     * The reply is always true, so the selection is consumed whatever the outcome. The checks run
     * in the order KTP, KK, photo and report only the first empty slot. NPWP and marriage are not
     * checked, so they may stay empty.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        EmployeeData employeeData = userProfile.getEmployee();
        Log.v("filektp", ktpData == null ? "tidak ada" : ktpData.toString());
        Log.v("filekk", kkData == null ? "tidak ada" : kkData.toString());
        Log.v("filefoto", photoData == null ? "tidak ada" : photoData.toString());
        if (ktpData == null) {
            showSnackbar("KTP harus diisi!");
        } else if (kkData == null) {
            showSnackbar("KK harus diisi!");
        } else if (photoData == null) {
            showSnackbar("Pas Foto Resmi harus diisi!");
        } else {
            loadingDialog.showWithMessage("Mengupload dokumen...");
            // Only the KK upload is started here, with the profile's EmployeeData handed to the
            // upload callback.
            uploadDocument("kk", kkFile, kkData, new DocumentUploadCallback(this, employeeData));
        }

        return true;
    }

    @Override public void onBackPressed() {
        // A single picked file in any slot is enough to ask before leaving; with none, the normal
        // back behaviour runs.
        if (kkFile != null || npwpFile != null || ktpFile != null || marriageFile != null || photoFile != null) {
            unsavedChangesDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result is not inspected here; the request code alone chooses camera
        // capture (1002) or gallery picking (1001), both for the slot in pendingPermissionCode.
        if (requestCode == 1002) {
            AppUtilsKt.capturePhoto(this, pendingPermissionCode);
        } else if (requestCode == 1001) {
            AppUtilsKt.pickImage(this, pendingPermissionCode);
        }
    }

    /**
     * Looks up the current attachment for one document type by key, for example employee id 42 and
     * "ktp" give "42_ktp". The result reaches the callback as the first element of the response's
     * "items" array, or null.
     */
    public final void loadDocument(String documentType, final InfoPersonalDocumentActivity.JsonObjectCallback callback) {
        String searchId = userProfile.getEmployee().getId() + "_" + documentType;
        HashMap<String, String> query = new HashMap<>();
        // Asks for page 0 with a size of 1, since only the first item is used.
        query.put("size", "1");
        query.put("page", "0");
        employeeDocumentApi.getAttachment(searchId, query).enqueue(new ApiCallback<JsonObject>() {
            @Override public void handleResult(Response<JsonObject> response, Throwable t) {
                // On a network error the callback is never invoked and the loading dialog is
                // closed here. Every other outcome reaches it, with null for a failed call, a
                // missing body, an empty or absent "items" list, or a parse error.
                if (networkError) {
                    loadingDialog.dismiss();
                    apiComponent.showErrorDialog();
                } else {
                    JsonObject data = null;
                    if (!failed) {
                        try {
                            JsonObject documentResponse = response.body();
                            if (documentResponse != null) {
                                JsonArray documentList = documentResponse.get("items").getAsJsonArray();
                                if (documentList != null && documentList.size() > 0) {
                                    data = documentList.get(0).getAsJsonObject();
                                }
                            }
                        } catch (Exception ex) {}
                    }
                    callback.onResult(data);
                }
            }
        });
    }

    /**
     * The callback gets an "Invalid file data" error at once, without any request, when there is
     * no new file and docData has an "id". Otherwise the delete request is always sent first.
     */
    public void uploadDocument(final String documentType, final File file, final JsonObject docData, final ApiCallback<UploadData[]> callback) {
        if (file == null && docData != null && docData.has("id")) {
            callback.handleResult(null, new Exception("Invalid file data"));
            return;
        }
        // The existing attachment is deleted first, then the new file is uploaded
        ApiCallback<JsonObject> deleteDocument = new ApiCallback<JsonObject>() {
            // Any outcome other than a network error, including a failed delete, goes on to the
            // upload step. Without a file the callback receives the same "Invalid file data" error
            // instead.
            @Override public void handleResult(Response<JsonObject> response, Throwable t) {
                if (networkError) {
                    loadingDialog.dismiss();
                    apiComponent.showErrorDialog();
                } else if (file == null) {
                    callback.handleResult(null, new Exception("Invalid file data"));
                } else {
                    String searchId = userProfile.getEmployee().getId() + "_" + documentType;
                    RequestBody body = RequestBody.create(MediaType.parse("image/jpg"), file);
                    // The upload name always gains ".jpg", so a file named "img_01.jpg" is sent as
                    // "img_01.jpg.jpg" in the "files" form field.
                    MultipartBody.Part part = MultipartBody.Part.createFormData("files", file.getName() + ".jpg", body);
                    // The upload's result goes straight to the caller's callback, with no local
                    // handling.
                    documentRepository.api.uploadAttachment(searchId, part).enqueue(callback);
                }
            }
        };
        String searchId = userProfile.getEmployee().getId() + "_" + documentType;
        employeeDocumentApi.deleteAttachment(searchId).enqueue(deleteDocument);
    }

    /**
     * All five cases follow the same pattern. Result code 3333 empties the slot, hides the preview
     * and restores the add icon. Returned data loads a 64x48 center-cropped preview, shows the
     * view icon and stores the file URL in the slot's JsonObject. Any other result, and any
     * unknown request code, leaves everything unchanged.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JsonObject item;
        URL fileUrl;
        // An exception while reading the file or building its URL ends the method here, so no
        // "url" property is written for that pick.
        try {
            switch (requestCode) {
                case 9999:
                    if (resultCode == 3333) {
                        kkFile = null;
                        kkData = null;
                        kkImage.setVisibility(View.GONE);
                        kkIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add));
                        return;
                    } else if (data != null) {
                        kkFile = AppUtilsKt.getFileFromIntent(this, data);
                        kkImage.setVisibility(View.VISIBLE);
                        RequestCreator request = Picasso.get().load(kkFile);
                        request.centerCrop();
                        request.resize(64, 48);
                        request.error(R.drawable.ic_no_image2);
                        request.placeholder(R.drawable.ic_no_image2);
                        request.into(kkImage, null);
                        kkIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_eye_white));
                        // An object that already exists, for example one loaded earlier, is
                        // reused, so only its "url" property is replaced.
                        if (kkData == null) kkData = new JsonObject();
                        item = kkData;
                        fileUrl = kkFile.toURI().toURL();
                    } else return;
                    break;
                case 8888:
                    if (resultCode == 3333) {
                        ktpFile = null;
                        ktpData = null;
                        ktpImage.setVisibility(View.GONE);
                        ktpIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add));
                        return;
                    } else if (data != null) {
                        ktpFile = AppUtilsKt.getFileFromIntent(this, data);
                        ktpImage.setVisibility(View.VISIBLE);
                        RequestCreator request = Picasso.get().load(ktpFile);
                        request.centerCrop();
                        request.resize(64, 48);
                        request.error(R.drawable.ic_no_image2);
                        request.placeholder(R.drawable.ic_no_image2);
                        request.into(ktpImage, null);
                        ktpIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_eye_white));
                        if (ktpData == null) ktpData = new JsonObject();
                        item = ktpData;
                        fileUrl = ktpFile.toURI().toURL();
                    } else return;
                    break;
                case 7777:
                    if (resultCode == 3333) {
                        npwpFile = null;
                        npwpData = null;
                        npwpImage.setVisibility(View.GONE);
                        npwpIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add));
                        return;
                    } else if (data != null) {
                        npwpFile = AppUtilsKt.getFileFromIntent(this, data);
                        npwpImage.setVisibility(View.VISIBLE);
                        RequestCreator request = Picasso.get().load(npwpFile);
                        request.centerCrop();
                        request.resize(64, 48);
                        request.error(R.drawable.ic_no_image2);
                        request.placeholder(R.drawable.ic_no_image2);
                        request.into(npwpImage, null);
                        npwpIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_eye_white));
                        if (npwpData == null) npwpData = new JsonObject();
                        item = npwpData;
                        fileUrl = npwpFile.toURI().toURL();
                    } else return;
                    break;
                case 6666:
                    if (resultCode == 3333) {
                        marriageFile = null;
                        marriageData = null;
                        marriageImage.setVisibility(View.GONE);
                        marriageIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add));
                        return;
                    } else if (data != null) {
                        marriageFile = AppUtilsKt.getFileFromIntent(this, data);
                        marriageImage.setVisibility(View.VISIBLE);
                        RequestCreator request = Picasso.get().load(marriageFile);
                        request.centerCrop();
                        request.resize(64, 48);
                        request.error(R.drawable.ic_no_image2);
                        request.placeholder(R.drawable.ic_no_image2);
                        request.into(marriageImage, null);
                        marriageIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_eye_white));
                        if (marriageData == null) marriageData = new JsonObject();
                        item = marriageData;
                        fileUrl = marriageFile.toURI().toURL();
                    } else return;
                    break;
                case 5555:
                    if (resultCode == 3333) {
                        photoFile = null;
                        photoData = null;
                        photoImage.setVisibility(View.GONE);
                        photoIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add));
                        return;
                    } else if (data != null) {
                        photoFile = AppUtilsKt.getFileFromIntent(this, data);
                        photoImage.setVisibility(View.VISIBLE);
                        RequestCreator request = Picasso.get().load(photoFile);
                        request.centerCrop();
                        request.resize(64, 48);
                        request.error(R.drawable.ic_no_image2);
                        request.placeholder(R.drawable.ic_no_image2);
                        request.into(photoImage, null);
                        photoIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_eye_white));
                        if (photoData == null) photoData = new JsonObject();
                        item = photoData;
                        fileUrl = photoFile.toURI().toURL();
                    } else return;
                    break;
                default:
                    return;
            }
        } catch (Exception ignored) {
            return;
        }

        try {
            // Setting "url" is the last step shared by every case. It runs only when a case broke
            // out of the switch, so item and fileUrl are both assigned.
            item.addProperty("url", fileUrl.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a long snackbar whose default text is empty. It is replaced visually by the
     * simple_snackbar layout, placed first in the snackbar's own layout.
     */
    public final void showSnackbar(String message) {
        View containerView = findViewById(R.id.activity_info_document_edit);
        View view = getLayoutInflater().inflate(R.layout.simple_snackbar, null);
        ((TextView) view.findViewById(R.id.snackbar_text)).setText(message);
        Snackbar snackbar = Snackbar.make(this, containerView, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout sl = (Snackbar.SnackbarLayout) snackbar.getView();
        // Removing the padding and background leaves only the inflated view visible, not the
        // default snackbar frame.
        sl.setPadding(0, 0, 0, 0);
        sl.addView(view, 0);
        sl.setBackgroundResource(android.R.color.transparent);
        snackbar.show();
    }
}
