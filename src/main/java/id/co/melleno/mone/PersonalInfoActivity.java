/*
 * Hub for the user's personal information: it shows the avatar, opens five detail screens, and
 * replaces the avatar with a photo from the camera or the gallery. Detail screens start with
 * request code 0, and onActivityResult sets result 1 when one of five known codes comes back. A
 * new photo from either source returns under REQUEST_CODE_PICK. photoFile tells the two sources
 * apart, since openCamera sets it before capture while the gallery route through permission code
 * 1001 clears it. uploadAvatar sends the file through AttachmentRepository and then saves the
 * first returned URL as the avatar via ProfileApi.updateAvatar, with loadingDialog shown while
 * this runs.
 */
package id.co.melleno.mone;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import id.co.melleno.mone.api.model.AvatarModel;
import id.co.melleno.mone.api.model.UploadData;
import id.co.melleno.mone.api.model.UserProfile;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;

import app.PersonalInfoCameraListener;
import app.PersonalInfoPickListener;
import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.AttachmentRepository;
import app.network.api.ProfileApi;
import app.ui.dialog.ProgressDialog;
import app.util.AppUtilsKt;

import retrofit2.Response;

public class PersonalInfoActivity extends AppCompatActivity {

    public TokenManager session;

    public ProfileApi profileService;

    public UserProfile userProfile;

    /**
     * One instance serves every upload; its avatar URL is overwritten before each updateAvatar
     * call.
     */
    public AvatarModel avatarModel;

    public ProgressDialog loadingDialog;

    public ImageView avatarView;

    /**
     * Used for both gallery pick and camera capture; onActivityResult separates them by whether
     * photoFile is set.
     */
    private static final int REQUEST_CODE_PICK = 99;

    /**
     * Holds the capture target set by openCamera. After a gallery pick it is replaced by the file
     * resolved from the result intent.
     */
    public File photoFile;

    public AttachmentRepository avatarUploader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_personal_info);

        loadingDialog = new ProgressDialog(this);
        session = new TokenManager(this);
        profileService = session.retrofit.create(ProfileApi.class);
        avatarUploader = new AttachmentRepository(session);

        userProfile = session.prefs.read("user_profile", UserProfile.class);
        avatarModel = new AvatarModel();
        AppUtilsKt.setupToolbar(this, R.id.toolbar_personal_info, "Informasi saya", true)
                .setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        avatarView = findViewById(R.id.personal_info_avatar);
        final View avatarCard = findViewById(R.id.personal_info_avatar_card);
        View personalInfoBtn = findViewById(R.id.personal_info_private_btn);
        View personalWorkBtn = findViewById(R.id.personal_info_work_btn);
        View personalContactBtn = findViewById(R.id.personal_info_contact_btn);
        View personalFamilyBtn = findViewById(R.id.personal_info_family_btn);
        View personalDocumentBtn = findViewById(R.id.personal_info_doc_btn);

        personalInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("HTTP_PERSONAL_INFO", "onClick: personal clicked");
                Intent intent = new Intent(PersonalInfoActivity.this, InfoPersonalDetailActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        personalWorkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalInfoActivity.this, InfoPersonalWorkActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        personalContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalInfoActivity.this, InfoPersonalContactActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        personalFamilyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalInfoActivity.this, InfoPersonalFamilyActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        personalDocumentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalInfoActivity.this, InfoPersonalDocumentActivity
                        .class);
                startActivityForResult(intent, 0);
            }
        });

        avatarCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalInfoActivity.this.showPhotoOptions();
            }
        });

        // The views and listeners above are set up first; without a stored profile the screen then
        // closes before any avatar is loaded.
        if (userProfile == null) {
            finish();
            return;
        }

        // Picasso shows the circle drawable while loading and on error; with no avatar, the view
        // keeps whatever the layout gives it.
        if (userProfile.getAvatar() != null) {
            RequestCreator request = Picasso.get().load(userProfile.getAvatar());
            request.noFade();
            request.error(R.drawable.ic_avatar_circle);
            request.placeholder(R.drawable.ic_avatar_circle);
            request.into(avatarView, null);
        }
    }

    private void showPhotoOptions() {
        AlertDialog.Builder altDialog = new AlertDialog.Builder(this, R.style.Dialog);
        altDialog.setCancelable(true);
        altDialog.setTitle("Pilih sumber gambar");

        altDialog.setNegativeButton("Camera", new PersonalInfoCameraListener(this))
                .setPositiveButton("Gallery", new PersonalInfoPickListener(this));

        altDialog.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or empty grant does nothing. Code 1001 leads to a gallery pick and 1002 to the
        // camera, and both return under REQUEST_CODE_PICK.
        if (grantResults.length < 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (requestCode == 1001) {
            photoFile = null;
            AppUtilsKt.pickImage(this, REQUEST_CODE_PICK);
        } else if (requestCode == 1002) {
            openCamera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes 111 to 555 from a detail screen log a message and set result 1; any
        // other code returns without doing either. Example: a detail screen finishing with 333
        // logs the contact message and sets 1.
        if (requestCode == 0) {
            String str;
            switch (resultCode) {
                case 111:
                    str = "onActivityResult: PRESONAL_CALLBACK";
                    break;
                case 222:
                    str = "onActivityResult: WORK_CALLBACK";
                    break;
                case 333:
                    str = "onActivityResult: CONTACT_CALLBACK";
                    break;
                case 444:
                    str = "onActivityResult: FAMILY_CALLBACK";
                    break;
                case 555:
                    str = "onActivityResult: DOC_CALLBACK";
                    break;
                default:
                    return;
            }
            Log.i("HTTP_PERSONAL_INFO", str);

            setResult(1);
        } else if (requestCode == REQUEST_CODE_PICK) {
            // Camera route: the captured file is decoded with its rotation applied and
            // recompressed into a new file, and the size check runs on that new file.
            if (photoFile != null) {
                Bitmap bitmap = AppUtilsKt.decodeRotatedBitmap(photoFile.getPath());
                if (bitmap != null) {
                    photoFile = AppUtilsKt.saveCompressedBitmap(this, bitmap);
                    // Integer division by 1 MiB drops the remainder, so a 10.9 MiB file counts as
                    // 10 and is accepted, while an 11 MiB file counts as 11 and is rejected.
                    int fileSize = Long.valueOf(photoFile.length() / (1024 * 1024)).intValue();
                    if (fileSize > 10) {
                        showSnackbar("Ukuran maksimal file adalah 10MB!");
                    } else {
                        RequestCreator request = Picasso.get().load(photoFile);
                        request.error(R.drawable.ic_avatar_circle);
                        request.placeholder(R.drawable.ic_avatar_circle);
                        request.noFade();
                        request.into(avatarView, null);
                        uploadAvatar(photoFile);
                    }
                }
            } else if (data != null) {
                // Gallery route: the file is resolved from the result intent. Any exception while
                // resolving or measuring it is swallowed and nothing is uploaded.
                try {
                    photoFile = AppUtilsKt.getFileFromIntent(this, data);
                    int fileSize = Long.valueOf(photoFile.length() / (1024 * 1024)).intValue();
                    if (fileSize > 10) {
                        showSnackbar("Ukuran maksimal file adalah 10MB!");
                    } else {
                        RequestCreator request = Picasso.get().load(photoFile);
                        request.error(R.drawable.ic_avatar_circle);
                        request.placeholder(R.drawable.ic_avatar_circle);
                        request.noFade();
                        request.into(avatarView, null);
                        uploadAvatar(photoFile);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public final void showSnackbar(String msg) {
        // The inflated simple_snackbar view is inserted first in the Snackbar's own layout, and
        // that layout's padding and background are cleared. With the Snackbar text left empty,
        // only the custom view shows.
        View layout = findViewById(R.id.activity_personal_info);
        View custom = getLayoutInflater().inflate(R.layout.simple_snackbar, null);
        TextView textView = custom.findViewById(R.id.snackbar_text);
        textView.setText(msg);
        Snackbar snack = Snackbar.make(this, layout, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackLayout = (Snackbar.SnackbarLayout) snack.getView();
        snackLayout.setPadding(0, 0, 0, 0);
        snackLayout.addView(custom, 0);
        snackLayout.setBackgroundResource(android.R.color.transparent);
        snack.show();
    }

    /**
     * If creating the file throws, the capture does not start.
     */
    public final void openCamera() {
        try {
            photoFile = AppUtilsKt.createImageFile();
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
        // 1002 is the same permission request code that onRequestPermissionsResult sends back to
        // openCamera; the photo itself returns under REQUEST_CODE_PICK.
        AppUtilsKt.capturePhotoToFile(this, REQUEST_CODE_PICK, 1002, photoFile);
    }

    /**
     * A null file is ignored and the dialog is never shown. Otherwise the upload runs first, and
     * only a successful reply with at least one entry leads to updateAvatar with that first
     * entry's URL.
     */
    public final void uploadAvatar(File file) {
        if (file != null) {
            loadingDialog.showWithMessage("Mengirim data...");
            try {
                avatarUploader.uploadFile(file, new ApiCallback<UploadData[]>() {

                    @Override
                    public void handleResult(Response<UploadData[]> response,
                                           Throwable error) {
                        // On a network error at either step, the loading dialog is dismissed and
                        // no result is set.
                        if (networkError) {
                            loadingDialog.dismiss();
                            session.showErrorDialog();
                            return;
                        }

                        // A failed upload or an empty body skips updateAvatar, but the code below
                        // still dismisses the dialog and sets result 1.
                        if (!failed) {
                            UploadData[] uploads = response.body();
                            if (uploads != null && uploads.length > 0) {
                                avatarModel.setAvatar(uploads[0].getUrl());
                                profileService.updateAvatar(userProfile.getId(), avatarModel)
                                        .enqueue(new ApiCallback<AvatarModel>(){
                                            @Override
                                            public void handleResult(Response<AvatarModel> response, Throwable throwable) {
                                                if (networkError) {
                                                    loadingDialog.dismiss();
                                                    session.showErrorDialog();
                                                    return;
                                                }
                                                loadingDialog.dismiss();
                                                // Result 1 is set whatever updateAvatar returned, as
                                                // long as it was not a network error.
                                                setResult(1);
                                            }
                                        });
                                return;
                            }
                        }

                        loadingDialog.dismiss();
                        setResult(1);
                    }
                });
            } catch (Exception ex) {
                // Only exceptions thrown while starting the upload end up here; the dialog is
                // dismissed and nothing else is shown.
                loadingDialog.dismiss();
            }
        }
    }
}
