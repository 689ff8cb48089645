/*
 * Chains the document edit screen's uploads. When this callback's upload completes it starts the
 * "ktp" upload, and each step's callback starts the next, through "npwp", "buku_nikah" and "foto"
 * in that order. Every step moves on regardless of its own outcome, and only the photo step reads
 * its response. A returned photo URL is set on the employee and sent with updateMember, whose
 * callback stores the new profile and finishes the screen.
 */
package app;

import android.app.Activity;
import android.util.Log;

import id.co.melleno.mone.InfoDocumentEditActivity;
import id.co.melleno.mone.api.model.EmployeeData;
import id.co.melleno.mone.api.model.UploadData;

import app.network.ApiCallback;
import app.network.storage.DataStore;

import retrofit2.Response;

public class DocumentUploadCallback extends ApiCallback<UploadData[]> {
    public final InfoDocumentEditActivity activity;
    public final EmployeeData employee;

    public DocumentUploadCallback(final InfoDocumentEditActivity activity,
                                  final EmployeeData data) {
        this.activity = activity;
        this.employee = data;
    }

    @Override
    public void handleResult(final Response<UploadData[]> response,
                             final Throwable t) {
        Log.i("HTTP_DOCUMENT", "kk done");
        // Each uploadDocument call passes the field name with the file and data held on the
        // activity; the nested callback is the next step in the chain.
        activity.uploadDocument("ktp", activity.ktpFile, activity.ktpData, new ApiCallback<UploadData[]>() {
            @Override
            public void handleResult(final Response<UploadData[]> response, Throwable t) {
                Log.i("HTTP_DOCUMENT", "ktp done");
                activity.uploadDocument("npwp", activity.npwpFile, activity.npwpData, new ApiCallback<UploadData[]>() {
                    @Override
                    public void handleResult(final Response<UploadData[]> response, Throwable t) {
                        Log.i("HTTP_DOCUMENT", "npwp done");
                        activity.uploadDocument("buku_nikah", activity.marriageFile, activity.marriageData, new ApiCallback<UploadData[]>() {
                            @Override
                            public void handleResult(final Response<UploadData[]> response, Throwable t) {
                                Log.i("HTTP_DOCUMENT", "buku nikah done");
                                activity.uploadDocument("foto", activity.photoFile, activity.photoData, new ApiCallback<UploadData[]>() {
                                    @Override
                                    public void handleResult(final Response<UploadData[]> response, Throwable t) {
                                        Log.i("HTTP_DOCUMENT", "foto done");
                                        // A null photo response, or one without uploads, closes the
                                        // loading dialog and finishes with the same result code as
                                        // the save path.
                                        UploadData[] result = response == null ? null : response.body();
                                        // Requires a non-null body with at least one entry; only
                                        // the first entry's URL is used.
                                        if (result != null && result.length > 0) {
                                            // Any exception thrown while setting the URL or
                                            // starting the update is caught and dropped.
                                            try {
                                                employee.setPhotoUrl(result[0].getUrl());
                                                // Sends the whole employee, now holding the new
                                                // photo URL, under its id; the loading dialog stays
                                                // open until this call returns.
                                                activity.profileApi.updateMember(employee.getId(), employee)
                                                        .enqueue(new ApiCallback<EmployeeData>() {
                                                            @Override
                                                            public void handleResult(final Response<EmployeeData> response, final Throwable t) {
                                                                // Dismissed before the network check, so the dialog
                                                                // closes on every outcome of the update.
                                                                activity.loadingDialog.dismiss();
                                                                if (networkError) {
                                                                    activity.apiComponent.showErrorDialog();
                                                                    return;
                                                                }

                                                                // A failed update or an empty body leaves the cached
                                                                // profile unchanged, but the screen still finishes.
                                                                if (!failed) {
                                                                    EmployeeData newData = response.body();
                                                                    if (newData != null) {
                                                                        activity.userProfile.setEmployee(newData);
                                                                        DataStore prefs = activity.localStorage;
                                                                        // Replaces the stored "user_profile" entry and
                                                                        // flushes it, so later reads see the updated
                                                                        // employee.
                                                                        prefs.put("user_profile", activity.userProfile);
                                                                        prefs.flush();
                                                                    }
                                                                }
                                                                // RESULT_FIRST_USER is 1, so the code is 555, the
                                                                // same value the else branch below sets.
                                                                activity.setResult(Activity.RESULT_FIRST_USER+554);
                                                                activity.finish();
                                                            }
                                                        });
                                            } catch (Exception ignored) {

                                            }
                                        } else {
                                            activity.loadingDialog.dismiss();
                                            activity.setResult(Activity.RESULT_FIRST_USER+554);
                                            activity.finish();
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
}
