/*
 * Checks the attendance correction form when submit is tapped and starts its photo uploads. The
 * selected correction type decides whether the clock-in section, the clock-out section or both
 * run. Each section turns the chosen position into a type label, copies the corrected time and
 * note into the shared attendance record, and returns early with an alert when the type, a
 * required note or the photo is missing. Once the sections pass, the timezone fields are set and
 * each existing photo is uploaded; the save itself happens in
 * AttendanceEditActivity.checkPhotosAndRun, which each successful upload calls.
 */
package app;

import android.text.TextUtils;
import android.view.View;

import id.co.melleno.mone.AttendanceEditActivity;
import id.co.melleno.mone.api.model.UploadData;

import app.network.ApiCallback;
import app.util.AppUtilsKt;
import java.util.TimeZone;

import retrofit2.Response;

public class AttendanceSubmitListener implements View.OnClickListener {

    public final AttendanceEditActivity activity;

    public AttendanceSubmitListener(AttendanceEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The dialog opens before validation, so every failing check below must dismiss it again.
        if (!activity.progressDialog.isShowing()) {
            activity.progressDialog.showWithMessage("Mengirim data...");
        }

        // A type listed in both clockInModes and clockOutModes runs both sections, clock-in first.
        if (activity.clockInModes.contains(activity.selectedCorrectionType)) {
            // Any type other than 0 sends clock-in alone, so the clock-out position, time and type
            // are cleared. Type 0 leaves the clock-out side as loaded.
            if (activity.selectedCorrectionType != 0) {
                activity.selectedOutPosition = 0;
                activity.attendanceData.setClockOut(null);
                activity.attendanceData.setClockOutType(null);
            }

            // Position 0 is the unselected entry. Submit has not been disabled yet on this path,
            // so only the dialog needs closing.
            if (activity.selectedInPosition == 0) {
                AppUtilsKt.showAlert(activity, "Gagal!", "Silahkan pilih jenis clock in terlebih dahulu");
                activity.progressDialog.dismiss();
                return;
            }

            // Only position 1 marks the record present, and only position 4 drops the clock-in
            // time. A position above 4 leaves the type as it was. For example, position 3 sets the
            // type to "WFH" and keeps the loaded time.
            if (activity.selectedInPosition == 1) {
                activity.attendanceData.setClockInType("Hadir");
                activity.attendanceData.setPresent(true);
            } else if (activity.selectedInPosition == 2) {
                activity.attendanceData.setClockInType("Rapat");
            } else if (activity.selectedInPosition == 3) {
                activity.attendanceData.setClockInType("WFH");
            } else if (activity.selectedInPosition == 4) {
                activity.attendanceData.setClockInType("Izin");
                activity.attendanceData.setClockIn(null);
            }

            // Positions in this set take the corrected time from the form and always need a note.
            // Submit is disabled while the checks run, and each failing check turns it back on.
            if (activity.showInLayoutPositions.contains(activity.selectedInPosition) ) {
                activity.submitButton.setEnabled(false);
                // Appends seconds, e.g. "08:30" becomes "08:30:00". If type 4 is in
                // showInLayoutPositions, a checked box puts back a time after the null set above.
                if (activity.checkInBox.isChecked()) {
                    String time = activity.correctedIn.getText().toString();
                    activity.attendanceData.setClockIn(time + ":00");
                }

                // The trim makes a note of only spaces count as missing.
                if (activity.description.getText().toString().trim().isEmpty()) {
                    AppUtilsKt.showAlert(activity, "Gagal!", "Keterangan Clock In harus diisi");
                    activity.progressDialog.dismiss();
                    activity.submitButton.setEnabled(true);
                    return;
                }

                // The note is stored as typed, surrounding spaces included.
                if (!TextUtils.isEmpty(activity.description.getText())) {
                    activity.attendanceData.setNote(activity.description.getText().toString());
                }
            } else {
                // Position 4 outside the set takes no corrected time but still needs a note. Here
                // the note is stored before the emptiness check.
                if (activity.selectedInPosition == 4) {
                    activity.submitButton.setEnabled(false);
                    if (!TextUtils.isEmpty(activity.description.getText())) {
                        activity.attendanceData.setNote(activity.description.getText().toString());
                    }
                    if (activity.description.getText().toString().trim().isEmpty()) {
                        AppUtilsKt.showAlert(activity, "Gagal!", "Keterangan Clock In harus diisi");
                        activity.progressDialog.dismiss();
                        activity.submitButton.setEnabled(true);
                        return;
                    }
                }
            }

            // Checked last, so a missing type or note is reported before a missing photo.
            if (activity.clockInPhoto == null) {
                AppUtilsKt.showAlert(activity, "Gagal!", "Foto Clock In belum dipilih");
                activity.progressDialog.dismiss();
                activity.submitButton.setEnabled(true);
                return;
            }
        }

        // The clock-out checks mirror the clock-in ones, using descriptionOut, setNoteOut and
        // clockOutPhoto. A nonzero action clears the clock-in values first.
        if (activity.clockOutModes.contains(activity.selectedCorrectionType)) {
            if (activity.selectedCorrectionType != 0) {
                activity.selectedInPosition = 0;
                activity.attendanceData.setClockIn(null);
                activity.attendanceData.setClockInType(null);
            }

            if (activity.selectedOutPosition == 0) {
                AppUtilsKt.showAlert(activity, "Gagal!", "Silahkan pilih jenis clock out terlebih dahulu");
                activity.progressDialog.dismiss();
                return;
            }

            if (activity.selectedOutPosition == 1) {
                activity.attendanceData.setClockOutType("Hadir");
                activity.attendanceData.setPresent(true);
            } else if (activity.selectedOutPosition == 2) {
                activity.attendanceData.setClockOutType("Rapat");
            } else if (activity.selectedOutPosition == 3) {
                activity.attendanceData.setClockOutType("WFH");
            } else if (activity.selectedOutPosition == 4) {
                activity.attendanceData.setClockOutType("Izin");
                activity.attendanceData.setClockOut(null);
            }

            // Both sides share the showInLayoutPositions set, so the same positions need a
            // corrected time on clock-in and on clock-out.
            if (activity.showInLayoutPositions.contains(activity.selectedOutPosition)) {
                activity.submitButton.setEnabled(false);
                if (activity.checkOutBox.isChecked()) {
                    String time = activity.correctedOut.getText().toString();
                    activity.attendanceData.setClockOut(time + ":00");
                }

                if (activity.descriptionOut.getText().toString().trim().isEmpty()) {
                    AppUtilsKt.showAlert(activity, "Gagal!", "Keterangan Clock Out harus diisi");
                    activity.progressDialog.dismiss();
                    activity.submitButton.setEnabled(true);
                    return;
                }

                if (!TextUtils.isEmpty(activity.descriptionOut.getText())) {
                    activity.attendanceData.setNoteOut(activity.descriptionOut.getText().toString());
                }
            } else {
                if (activity.selectedOutPosition == 4) {
                    activity.submitButton.setEnabled(false);
                    if (!TextUtils.isEmpty(activity.descriptionOut.getText())) {
                        activity.attendanceData.setNoteOut(activity.descriptionOut.getText().toString());
                    }
                    if (activity.descriptionOut.getText().toString().trim().isEmpty()) {
                        AppUtilsKt.showAlert(activity, "Gagal!", "Keterangan Clock Out harus diisi");
                        activity.progressDialog.dismiss();
                        activity.submitButton.setEnabled(true);
                        return;
                    }
                }
            }

            if (activity.clockOutPhoto == null) {
                AppUtilsKt.showAlert(activity, "Gagal!", "Foto Clock Out belum dipilih");
                activity.progressDialog.dismiss();
                activity.submitButton.setEnabled(true);
                return;
            }
        }

        // Short display name of the default time zone, without the "GMT" prefix
        String timezoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        // For example, a short name of "GMT+07:00" is stored as "+07:00", and a name without "GMT"
        // is stored unchanged. Both fields get the same value even when only one side is sent.
        activity.attendanceData.setClockInTimezone(timezoneName.replace("GMT", ""));
        activity.attendanceData.setClockOutTimezone(timezoneName.replace("GMT", ""));

        try {
            // Each photo uploads on its own, and only the first returned URL is used. A file that
            // does not exist is not uploaded. An uploading side's old URL is cleared first, so
            // nothing is saved until its upload returns a URL. A failed or empty upload saves
            // nothing, closes the dialog, re-enables submit and shows an alert.
            if (activity.clockInPhoto != null && activity.clockInPhoto.exists()) {
                activity.attendanceData.setClockInPictureUrl("");
                // The result arrives through this callback. The clock-out upload below starts
                // without waiting for it.
                activity.attachmentRepository.uploadFile(activity.clockInPhoto, new ApiCallback<UploadData[]>() {
                    @Override
                    public void handleResult(Response<UploadData[]> response, Throwable t) {
                        if (!failed) {
                            try {
                                UploadData[] uploadResults = response.body();
                                if (uploadResults != null && uploadResults.length > 0) {
                                    UploadData result = uploadResults[0];
                                    activity.attendanceData.setClockInPictureUrl(result.getUrl());
                                    // Called only after the URL is stored, so the check sees this
                                    // side as done.
                                    AttendanceEditActivity.checkPhotosAndRun(activity);
                                    return;
                                }
                            } catch (Exception ignored) {
                                return;
                            }
                        }
                        activity.progressDialog.dismiss();
                        activity.submitButton.setEnabled(true);
                        AppUtilsKt.showAlert(activity, "Gagal", "Silahkan coba beberapa saat lagi");
                    }
                });
            }

            // checkPhotosAndRun runs after each successful upload, so with both photos it runs twice,
            // in completion order; in mode 0 only the second run finds both URLs and saves.
            if (activity.clockOutPhoto != null && activity.clockOutPhoto.exists()) {
                activity.attendanceData.setClockOutPictureUrl("");
                // Same handling as the clock-in upload, writing the clock-out URL instead.
                activity.attachmentRepository.uploadFile(activity.clockOutPhoto, new ApiCallback<UploadData[]>() {
                    @Override
                    public void handleResult(Response<UploadData[]> response, Throwable t) {
                        if (!failed) {
                            try {
                                UploadData[] uploadResults = response.body();
                                if (uploadResults != null && uploadResults.length > 0) {
                                    UploadData result = uploadResults[0];
                                    activity.attendanceData.setClockOutPictureUrl(result.getUrl());
                                    AttendanceEditActivity.checkPhotosAndRun(activity);
                                    return;
                                }
                            } catch (Exception ignored) {
                                return;
                            }
                        }
                        activity.progressDialog.dismiss();
                        activity.submitButton.setEnabled(true);
                        AppUtilsKt.showAlert(activity, "Gagal", "Silahkan coba beberapa saat lagi");
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }
}
