/*
 * Shows the signed-in employee's five attachment documents as tappable thumbnails and lets the
 * user open an edit screen for them. onCreate reads the cached user profile from the session
 * store, leaves if it has no employee, binds the views and starts loadDocuments. loadDocuments
 * fetches each document type one after another through fetchDocument and stores the results in the
 * document fields. Only after the last fetch does it dismiss the progress dialog and update the
 * alerts, click listeners and thumbnails. Returning from the edit screen with result 555 runs the
 * same load again.
 */
package id.co.melleno.mone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import androidx.appcompat.app.AppCompatActivity;

import app.KtpPreviewClickListener;
import app.FamilyCardPhotoClickListener;
import app.NpwpPhotoClickListener;
import app.OfficialPhotoClickListener;
import app.MarriageCertClickListener;
import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.AttachmentApi;
import app.network.storage.DataStore;
import app.ui.dialog.ProgressDialog;
import app.util.AppUtilsKt;

import id.co.melleno.mone.api.model.UserProfile;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.HashMap;

import retrofit2.Response;

public class InfoPersonalDocumentActivity extends AppCompatActivity {
    public AttachmentApi apiService;
    public TokenManager apiManager;
    public ProgressDialog progressDialog;


    /**
     * Each holds the first attachment item the server returned for its type, or null when there is
     * none or the request failed; the fetch chain in loadDocuments sets them and its final step
     * reads them.
     */
    public JsonObject ktpDocument,
               kkDocument,
               npwpDocument,
               photoDocument,
               marriageDocument;
    public View       ktpContainer,
               kkContainer,
               npwpContainer,
               photoContainer,
               marriageContainer;
    public ImageView  ktpImage,
               kkImage,
               npwpImage,
               photoImage,
               marriageImage;
    /**
     * Each alert is made visible only when its matching document field is non-null after a load,
     * and hidden otherwise.
     */
    public ImageView  ktpAlert,
               kkAlert,
               npwpAlert,
               photoAlert,
               marriageAlert;


    /**
     * A null or empty url returns without starting anything; otherwise the url and title go to
     * ImagePreviewActivity as the "url" and "title" extras.
     */
    public void openImagePreview(String title, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);

        startActivity(intent);
    }


    /**
     * fetchDocument dereferences profile.getEmployee() for every request, so this must hold a
     * profile with an employee before any load; onCreate guarantees that before calling
     * loadDocuments.
     */
    public UserProfile profile;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_personal_document);


        AppUtilsKt.setupToolbar(this, R.id.toolbar_info_personal_document, "Lampiran dokumen", false)
                .setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The token manager supplies both the session store and the Retrofit instance, so the
        // attachment API shares its configuration.
        apiManager  = new TokenManager(this);
        DataStore session = apiManager.prefs;
        apiService  = apiManager.retrofit.create(AttachmentApi.class);
        progressDialog = new ProgressDialog(this);

        profile = session.read("user_profile", UserProfile.class);
        // Finishing and returning here skips the view binding and loadDocuments, so no request is
        // made without an employee id.
        if (profile == null || profile.getEmployee() == null) {
            this.finish();
            return;
        }


        ktpContainer      = findViewById(R.id.document_ktp);
        ktpImage          = findViewById(R.id.document_ktp_image);
        kkContainer       = findViewById(R.id.document_kk);
        kkImage           = findViewById(R.id.document_kk_image);
        npwpContainer     = findViewById(R.id.document_npwp);
        npwpImage         = findViewById(R.id.document_npwp_image);
        photoContainer    = findViewById(R.id.document_photo);
        photoImage        = findViewById(R.id.document_photo_image);
        marriageContainer = findViewById(R.id.document_marriage);
        marriageImage     = findViewById(R.id.document_marriage_image);

        ktpAlert          = findViewById(R.id.alert_complete_ktp);
        kkAlert           = findViewById(R.id.alert_complete_kk);
        npwpAlert         = findViewById(R.id.alert_complete_npwp);
        photoAlert        = findViewById(R.id.alert_complete_foto);
        marriageAlert     = findViewById(R.id.alert_complete_marriage);


        loadDocuments();
    }


    /**
     * Receives the first attachment item for one document type, or null when none could be read.
     */
    public interface JsonObjectCallback {
        void onResult(JsonObject json);
    }


    /**
     * The attachment id joins the employee id and the type with an underscore, e.g. employee id 42
     * and "ktp" give "42_ktp". Page 0 with size 1 asks for at most one item, and only the first
     * element of "items" is used.
     */
    public final void fetchDocument(String documentType, final JsonObjectCallback callback) {
        HashMap<String, String> options = new HashMap<String, String>(){{
            put("size", "1");
            put("page", "0");
        }};

        String attachmentId = profile.getEmployee().getId() + "_" + documentType;
        apiService.getAttachment(attachmentId, options).enqueue(new ApiCallback<JsonObject>() {
            @Override
            public void handleResult(Response<JsonObject> response, Throwable error) {
                // On a network error the callback is never called, so a chained loadDocuments
                // stops at this fetch and closes its dialog here.
                if (this.networkError) {
                    progressDialog.dismiss();
                    apiManager.showErrorDialog();
                    return;
                }

                JsonObject result = null;
                // On a non-network failure result stays null, but the callback below still runs,
                // so a chained load moves on to the next type.
                if (!this.failed) {
                    // A body without an "items" array makes the get or the conversion throw; the
                    // catch leaves result null, the same as an empty list.
                    try {
                        JsonObject json = response.body();
                        if (json != null) {
                            JsonArray attachmentJSONArray = json.get("items").getAsJsonArray();
                            if (attachmentJSONArray != null) {
                                if (attachmentJSONArray.size() > 0) {
                                    result = attachmentJSONArray.get(0).getAsJsonObject();
                                }
                            }
                        }
                    } catch (Exception exception) {
                        ; // Silently
                    }
                }

                // Called for both success and non-network failure, so every fetch that gets this
                // far lets the next link of the chain start.
                callback.onResult(result);
            }
        });
    }

    public final void loadDocuments() {
        // A shown dialog means a load is still running, so a second call returns here instead of
        // starting overlapping fetches. The network-error path dismisses the dialog, so a later
        // call can load again.
        if (progressDialog.isShowing()) {
            return;
        }

        progressDialog.showWithMessage("Memuat data...");
        // Each fetch starts only inside the previous one's callback, so requests run strictly in
        // the order ktp, kk, npwp, buku_nikah, foto. All five fields are assigned before the
        // innermost callback reads them.
        fetchDocument("ktp", new JsonObjectCallback() {
            @Override
            public void onResult(JsonObject json) {
                ktpDocument = json;

                fetchDocument("kk", new JsonObjectCallback() {
                    @Override
                    public void onResult(JsonObject json) {
                        kkDocument = json;

                        fetchDocument("npwp", new JsonObjectCallback() {
                            @Override
                            public void onResult(JsonObject json) {
                                npwpDocument = json;

                                fetchDocument("buku_nikah", new JsonObjectCallback() {
                                    @Override
                                    public void onResult(JsonObject json) {
                                        marriageDocument = json;

                                        fetchDocument("foto", new JsonObjectCallback() {
                                            @Override
                                            public void onResult(JsonObject json) {
                                                // On this path the dialog is dismissed only after
                                                // the last fetch, so the guard in loadDocuments
                                                // stays in effect for the whole chain.
                                                progressDialog.dismiss();
                                                photoDocument = json;


                                                ktpAlert.setVisibility(ktpDocument != null ? View.VISIBLE : View.GONE);
                                                kkAlert.setVisibility(kkDocument != null ? View.VISIBLE : View.GONE);
                                                npwpAlert.setVisibility(npwpDocument != null ? View.VISIBLE : View.GONE);
                                                photoAlert.setVisibility(photoDocument != null ? View.VISIBLE : View.GONE);
                                                marriageAlert.setVisibility(marriageDocument != null ? View.VISIBLE : View.GONE);


                                                // A document only gets a click listener and a
                                                // thumbnail when it exists. The four blocks below
                                                // follow the same steps for their own document,
                                                // container and image.
                                                if (ktpDocument != null) {
                                                    ktpContainer.setOnClickListener(new KtpPreviewClickListener(InfoPersonalDocumentActivity.this));
                                                    try {
                                                        // The server URL is turned into a 200 by 200 cropped
                                                        // variant, which is then resized and center-cropped
                                                        // to 200 by 200 locally. The same drawable serves as
                                                        // the placeholder and the error image.
                                                        RequestCreator request = Picasso.get()
                                                                .load(AppUtilsKt.getCroppedImageUrl(ktpDocument.get("url").getAsString(), 200, 200));
                                                        request.resize(200, 200);
                                                        request.centerCrop(Gravity.CENTER);
                                                        request.placeholder(R.drawable.ic_no_image2);
                                                        request.error(R.drawable.ic_no_image2);
                                                        request.into(ktpImage, null);
                                                    } catch (Exception e) {
                                                        ;
                                                    }
                                                }

                                                if (kkDocument != null) {
                                                    kkContainer.setOnClickListener(new FamilyCardPhotoClickListener(InfoPersonalDocumentActivity.this));
                                                    try {
                                                        RequestCreator request = Picasso.get()
                                                                .load(AppUtilsKt.getCroppedImageUrl(kkDocument.get("url").getAsString(), 200, 200));
                                                        request.resize(200, 200);
                                                        request.centerCrop(Gravity.CENTER);
                                                        request.placeholder(R.drawable.ic_no_image2);
                                                        request.error(R.drawable.ic_no_image2);
                                                        request.into(kkImage, null);
                                                    } catch (Exception e) {
                                                        ;
                                                    }
                                                }

                                                if (npwpDocument != null) {
                                                    npwpContainer.setOnClickListener(new NpwpPhotoClickListener(InfoPersonalDocumentActivity.this));
                                                    try {
                                                        RequestCreator request = Picasso.get()
                                                                .load(AppUtilsKt.getCroppedImageUrl(npwpDocument.get("url").getAsString(), 200, 200));
                                                        request.resize(200, 200);
                                                        request.centerCrop(Gravity.CENTER);
                                                        request.placeholder(R.drawable.ic_no_image2);
                                                        request.error(R.drawable.ic_no_image2);
                                                        request.into(npwpImage, null);
                                                    } catch (Exception e) {
                                                        ;
                                                    }
                                                }

                                                // The "foto" result handled here is the one fetched
                                                // last in the chain.
                                                if (photoDocument != null) {
                                                    photoContainer.setOnClickListener(new OfficialPhotoClickListener(InfoPersonalDocumentActivity.this));
                                                    try {
                                                        RequestCreator request = Picasso.get()
                                                                .load(AppUtilsKt.getCroppedImageUrl(photoDocument.get("url").getAsString(), 200, 200));
                                                        request.resize(200, 200);
                                                        request.centerCrop(Gravity.CENTER);
                                                        request.placeholder(R.drawable.ic_no_image2);
                                                        request.error(R.drawable.ic_no_image2);
                                                        request.into(photoImage, null);
                                                    } catch (Exception e) {
                                                        ;
                                                    }
                                                }

                                                if (marriageDocument != null) {
                                                    marriageContainer.setOnClickListener(new MarriageCertClickListener(InfoPersonalDocumentActivity.this));
                                                    try {
                                                        RequestCreator request = Picasso.get()
                                                                .load(AppUtilsKt.getCroppedImageUrl(marriageDocument.get("url").getAsString(), 200, 200));
                                                        request.resize(200, 200);
                                                        request.centerCrop(Gravity.CENTER);
                                                        request.placeholder(R.drawable.ic_no_image2);
                                                        request.error(R.drawable.ic_no_image2);
                                                        request.into(marriageImage, null);
                                                    } catch (Exception e) {
                                                        ;
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 matches the edit screen started from the menu. The document list reloads
        // only when that screen returns 555, and 555 is passed on to this screen's caller.
        if (requestCode == 0 && resultCode == 555) {
            // The reload is skipped if a previous load still has the dialog showing.
            loadDocuments();
            setResult(555, data);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit menu adds the toolbar action that opens the document edit screen.
        getMenuInflater().inflate(R.menu.edit, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected menu item opens the edit screen, whatever its id. Request code 0 is the
        // value onActivityResult checks for.
        Intent intent = new Intent(this, InfoDocumentEditActivity.class);
        this.startActivityForResult(intent, 0);

        return true;
    }

}
