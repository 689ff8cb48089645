/*
 * Receives the KTP document and then fetches four more documents in a fixed chain: kk, npwp,
 * buku_nikah and foto. Each request is started from the previous callback, and each result is
 * stored on the activity. Only the last callback closes the loading dialog. It then draws a
 * 200×200 center-cropped thumbnail for every document that has data and attaches the five slot
 * click listeners. A null result leaves that slot without a thumbnail, and its listener opens the
 * picker instead of the preview.
 */
package app;

import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.util.AppUtilsKt;
import id.co.melleno.mone.InfoDocumentEditActivity;
import id.co.melleno.mone.InfoPersonalDocumentActivity;
import id.co.melleno.mone.R;

public class DocumentLoadCallback implements InfoPersonalDocumentActivity.JsonObjectCallback {

    public final InfoDocumentEditActivity activity;

    public DocumentLoadCallback(InfoDocumentEditActivity activity) {
        this.activity = activity;
    }

    // Loads the documents one after another, then shows the thumbnails and click handlers
    @Override
    public void onResult(JsonObject ktp) {
        // Stored before the next request, so the final callback can read every slot from the
        // activity rather than from the nested parameters.
        activity.ktpData = ktp;
        activity.loadDocument("kk", new InfoPersonalDocumentActivity.JsonObjectCallback() {
            @Override
            public void onResult(JsonObject kk) {
                activity.kkData = kk;
                activity.loadDocument("npwp", new InfoPersonalDocumentActivity.JsonObjectCallback() {
                    @Override
                    public void onResult(JsonObject npwp) {
                        activity.npwpData = npwp;
                        activity.loadDocument("buku_nikah", new InfoPersonalDocumentActivity.JsonObjectCallback() {
                            @Override
                            public void onResult(JsonObject marriage) {
                                activity.marriageData = marriage;
                                activity.loadDocument("foto", new InfoPersonalDocumentActivity.JsonObjectCallback() {
                                    @Override
                                    public void onResult(JsonObject photo) {
                                        // This is the only dismissal, so the dialog stays up until
                                        // the fifth document has returned.
                                        activity.loadingDialog.dismiss();
                                        activity.photoData = photo;
                                        // The try covers a record without a string "url". The
                                        // image has already been made visible and the eye icon
                                        // set, so that slot shows an empty image with the view
                                        // icon.
                                        if (activity.ktpData != null) {
                                            try {
                                                activity.ktpImage.setVisibility(View.VISIBLE);
                                                activity.ktpIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_eye_white));
                                                // The URL comes from getCroppedImageUrl for 200×200,
                                                // and Picasso also resizes to 200×200 with a center
                                                // crop, so every thumbnail fills a fixed square and
                                                // keeps its middle. The same drawable serves as the
                                                // placeholder while loading and as the error image.
                                                RequestCreator request = Picasso.get()
                                                        .load(AppUtilsKt.getCroppedImageUrl(activity.ktpData.get("url").getAsString(), 200, 200));
                                                request.resize(200, 200);
                                                request.centerCrop(Gravity.CENTER);
                                                request.placeholder(R.drawable.ic_no_image2);
                                                request.error(R.drawable.ic_no_image2);
                                                // With a null callback, neither success nor failure
                                                // of the load is reported back.
                                                request.into(activity.ktpImage, null);
                                            } catch (Exception ignored) {
                                            }
                                        }

                                        // Same steps for the family card: visible image, eye icon,
                                        // 200×200 cropped thumbnail.
                                        if (activity.kkData != null) {
                                            try {
                                                activity.kkImage.setVisibility(View.VISIBLE);
                                                activity.kkIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_eye_white));
                                                RequestCreator request = Picasso.get()
                                                        .load(AppUtilsKt.getCroppedImageUrl(activity.kkData.get("url").getAsString(), 200, 200));
                                                request.resize(200, 200);
                                                request.centerCrop(Gravity.CENTER);
                                                request.placeholder(R.drawable.ic_no_image2);
                                                request.error(R.drawable.ic_no_image2);
                                                request.into(activity.kkImage, null);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        // Same steps for the NPWP slot.
                                        if (activity.npwpData != null) {
                                            try {
                                                activity.npwpImage.setVisibility(View.VISIBLE);
                                                activity.npwpIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_eye_white));
                                                RequestCreator request = Picasso.get()
                                                        .load(AppUtilsKt.getCroppedImageUrl(activity.npwpData.get("url").getAsString(), 200, 200));
                                                request.resize(200, 200);
                                                request.centerCrop(Gravity.CENTER);
                                                request.placeholder(R.drawable.ic_no_image2);
                                                request.error(R.drawable.ic_no_image2);
                                                request.into(activity.npwpImage, null);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        // Same steps for the formal photo. It is drawn before the
                                        // marriage book, but the drawing order has no effect on
                                        // the result.
                                        if (activity.photoData != null) {
                                            try {
                                                activity.photoImage.setVisibility(View.VISIBLE);
                                                activity.photoIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_eye_white));
                                                RequestCreator request = Picasso.get()
                                                        .load(AppUtilsKt.getCroppedImageUrl(activity.photoData.get("url").getAsString(), 200, 200));
                                                request.resize(200, 200);
                                                request.centerCrop(Gravity.CENTER);
                                                request.placeholder(R.drawable.ic_no_image2);
                                                request.error(R.drawable.ic_no_image2);
                                                request.into(activity.photoImage, null);
                                            } catch (Exception ignored) {
                                            }
                                        }

                                        // Same steps for the marriage book slot.
                                        if (activity.marriageData != null) {
                                            try {
                                                activity.marriageImage.setVisibility(View.VISIBLE);
                                                activity.marriageIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_eye_white));
                                                RequestCreator request = Picasso.get()
                                                        .load(AppUtilsKt.getCroppedImageUrl(activity.marriageData.get("url").getAsString(), 200, 200));
                                                request.resize(200, 200);
                                                request.centerCrop(Gravity.CENTER);
                                                request.placeholder(R.drawable.ic_no_image2);
                                                request.error(R.drawable.ic_no_image2);
                                                request.into(activity.marriageImage, null);
                                            } catch (Exception ignored) {
                                            }
                                        }

                                        // Each listener reads the stored data at tap time, so a
                                        // later change to these fields changes whether a tap
                                        // previews or picks. All five are attached only here,
                                        // after the last load.
                                        activity.ktpEditLayout.setOnClickListener(new KtpPhotoClickListener(activity));
                                        activity.kkEditLayout.setOnClickListener(new FamilyCardClickListener(activity));
                                        activity.npwpEditLayout.setOnClickListener(new NpwpEditClickListener(activity));
                                        activity.photoEditLayout.setOnClickListener(new PasPhotoClickListener(activity));
                                        activity.marriageEditLayout.setOnClickListener(new BukuNikahClickListener(activity));
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }
}
