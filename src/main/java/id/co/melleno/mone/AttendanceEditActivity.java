/*
 * Lets a user request a correction to one attendance record: it needs an "id" extra, loads the
 * record through AttendanceApi with AttendanceLoadCallback, and builds a form with spinners for
 * which clocks to correct and why, time fields and a photo for each side. The shared
 * pickingClockIn flag decides whether openCamera, onActivityResult, loadPhoto and clearPhoto act
 * on the clock-in or clock-out side, so it is set before each of them runs. A captured photo is
 * compressed, sent to a brightness check and shown when the check passes or the request hits a
 * network error. Submitting goes through AttendanceSubmitListener and checkPhotosAndRun.
 */
package id.co.melleno.mone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import id.co.melleno.mone.api.model.AttendanceData;

import app.util.AppUtilsKt;
import app.attendance.ui.SpinnerAdapter;
import app.attendance.TextChangeListener;
import app.AttendanceLoadCallback;
import app.AttendanceSubmitListener;
import app.AttendanceEditSubmitTask;
import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.AttendanceApi;
import app.network.api.AttachmentApi;
import app.network.api.AttachmentRepository;
import app.ui.dialog.ProgressDialog;
import app.ui.dialog.TimePickerDialog;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Lint warning suppressed because labels are built by concatenation, such as the "n/255" counter
 * and "HH:mm" times.
 */
@SuppressLint("SetTextI18n")
public class AttendanceEditActivity extends AppCompatActivity {
    public AttendanceApi attendanceService;
    public AttachmentRepository attachmentRepository;
    public TimePickerDialog timePickerHelper;
    /**
     * Current image file per side; after capture it is replaced by the compressed copy, and it is
     * set to null when that side's manual spinner changes or its photo is cleared.
     */
    public File clockInPhoto;
    public File clockOutPhoto;
    public EditText entryDate;
    public EditText description;
    public EditText descriptionOut;
    public TextView descriptionLimit;
    public TextView correctedIn;
    public TextView correctedOut;
    /**
     * Spinner rows as JsonObjects with a "title" and, for correction types, an "image" drawable
     * id; both lists are filled once in onCreate.
     */
    public ArrayList<JsonObject> clockTypes;
    public ArrayList<JsonObject> correctionTypes;
    /**
     * Position in correctionSpinner, whose rows come from clockTypes: 0 means clock in and clock
     * out, 1 clock in only, 2 clock out only.
     */
    public int selectedCorrectionType;
    /**
     * Positions in the two manual spinners, whose rows come from correctionTypes; position 0 is
     * the prompt row.
     */
    public int selectedInPosition;
    public int selectedOutPosition = 0;
    public CheckBox checkInBox;
    public CheckBox checkOutBox;
    /**
     * Index of the hour part when a "HH:mm" text is split on ':'.
     */
    public static final int DEFAULT_INDEX = 0;
    public TextView checkInBefore;
    public TextView checkOutBefore;
    public TokenManager apiClient;
    public Button submitButton;
    public ProgressDialog progressDialog;

    public LinearLayout clockInLayout;
    public LinearLayout clockOutLayout;
    public LinearLayout correctionInLayout;
    public LinearLayout correctionOutLayout;
    /**
     * Record being corrected; checkPhotosAndRun reads its picture URLs without a null check, so it
     * must be set before a submit reaches that method.
     */
    public AttendanceData attendanceData;

    public ImageView clockInPhotoView;
    public ImageView clockOutPhotoView;
    public View clockInPhotoChooser;
    public View clockOutPhotoChooser;
    public Spinner manualSpinnerIn;
    public Spinner manualSpinnerOut;
    public Spinner correctionSpinner;
    public SpinnerAdapter correctionTypeAdapter;
    public SpinnerAdapter clockTypeAdapter;
    public Bundle extras;

    /**
     * True while the clock-in side is being worked on; set by the photo choosers and by the manual
     * spinners.
     */
    public Boolean pickingClockIn = false;
    /**
     * Taken from the "id" extra with "" as default; an empty id closes the screen.
     */
    public String attendanceId;

    /**
     * Creates a fresh image file for the current side and starts the capture; without a file no
     * capture starts. onActivityResult reads pickingClockIn again later, so it must not change
     * while the camera is open.
     */
    public void openCamera(Boolean checkFace) {
        File file;
        int requestCode;

        // Request code 99 asks for a face check, 100 for a plain photo
        if (pickingClockIn) {
            // If no file can be created the field keeps its earlier value.
            try {
                clockInPhoto = AppUtilsKt.createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }

            file = clockInPhoto;
            requestCode = checkFace ? 99 : 100;
        } else {
            try {
                clockOutPhoto = AppUtilsKt.createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }

            file = clockOutPhoto;
            requestCode = checkFace ? 99 : 100;
        }

        AppUtilsKt.capturePhotoToFile(this, requestCode, 1002, file);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two capture request codes are handled; any other code falls through after the
        // superclass call.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 || requestCode == 99) {
            Bitmap bitmap;
            File file;
            // The side is read from pickingClockIn again, so it must still match the side that
            // openCamera used.
            if (pickingClockIn) {
                bitmap = clockInPhoto != null ? AppUtilsKt.decodeRotatedBitmap(clockInPhoto.getPath()) : null;
                if (clockInPhoto != null && bitmap != null) {
                    // The decoded, rotation-corrected bitmap is saved as a compressed file and
                    // that file replaces the raw capture in the side's field before it is checked.
                    file = AppUtilsKt.saveCompressedBitmap(this, bitmap);
                    clockInPhoto = file;

                    // Passes true only for request code 99, the face-check capture.
                    checkFacePhoto(file, requestCode == 99);
                }
                return;
            } else {
                bitmap = clockOutPhoto != null ? AppUtilsKt.decodeRotatedBitmap(clockOutPhoto.getPath()) : null;
                if (clockOutPhoto != null && bitmap != null) {
                    file = AppUtilsKt.saveCompressedBitmap(this, bitmap);
                    clockOutPhoto = file;

                    checkFacePhoto(file, requestCode == 99);
                }
            }
        }
    }

    /**
     * Stores the file as the current side's photo and shows it with Picasso, using the small logo
     * as both placeholder and error image.
     */
    public void loadPhoto(File photo) {
        RequestCreator photoRequest;
        if (pickingClockIn) {
            clockInPhoto = photo;
            photoRequest = Picasso.get().load(photo);
            photoRequest.error(R.drawable.ic_logo_small);
            photoRequest.placeholder(R.drawable.ic_logo_small);
            photoRequest.into(clockInPhotoView, null);
        } else {
            clockOutPhoto = photo;
            photoRequest = Picasso.get().load(photo);
            photoRequest.error(R.drawable.ic_logo_small);
            photoRequest.placeholder(R.drawable.ic_logo_small);
            photoRequest.into(clockOutPhotoView, null);
        }
    }

    /**
     * Drops the current side's photo and empties its image view; imgFile is only used to show that
     * file again if the clearing throws.
     */
    public void clearPhoto(File imgFile, Boolean checkFace) {
        try {
            if (pickingClockIn) {
                clockInPhoto = null;
                clockInPhotoView.setImageDrawable(null);
            } else {
                clockOutPhoto = null;
                clockOutPhotoView.setImageDrawable(null);
            }
        } catch (Exception e) {
            if (imgFile != null) {
                if (imgFile.exists()) {
                    loadPhoto(imgFile);
                }
            }
        }
    }

    /**
     * Uploads the photo for a brightness check with a progress dialog shown, then keeps or clears
     * it on the side named by pickingClockIn when the reply arrives.
     */
    public void checkFacePhoto(File file, Boolean checkFace) {
        progressDialog.showWithMessage("Mengecek foto...");

        // A fresh AttachmentApi is built from the shared Retrofit instance on each call.
        AttachmentApi apiService = apiClient.retrofit.create(AttachmentApi.class);
        ApiCallback<JsonObject> responseCallback = new ApiCallback<JsonObject>() {
            @Override
            public void handleResult(Response<JsonObject> response, Throwable t) {
                progressDialog.dismiss();

                // On a network error the photo is kept and shown without a check result.
                if (networkError) {
                    loadPhoto(file);
                } else {
                    JsonObject res;
                    boolean isValid = false;
                    boolean isLight = false;
                    // A reply counts only when the call did not fail and has a body; the photo
                    // then passes only if its "color" member equals "light". For example
                    // {"color":"dark"} or a body with no "color" clears the photo.
                    if (!failed && (res = response.body()) != null) {
                        isValid = true;
                        if (res.has("color")) {
                            String hasil = res.get("color").getAsString();
                            if ("light".equals(hasil)) {
                                isLight = true;
                            }
                        }
                    }

                    if (isValid && isLight) {
                        loadPhoto(file);
                    } else {
                        // Clears the photo and shows a failure alert.
                        clearPhoto(file, checkFace);
                        AppUtilsKt.showAlert(AttendanceEditActivity.this, "Gagal!", "Wajah kamu tidak terdeteksi atau foto yang kamu ambil terlalu gelap, kamu bisa coba pindah ke tempat yang lebih terang.");
                    }
                }

            }
        };

        // The file is sent as one multipart part named "files", with ".jpg" appended to its file
        // name.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("files", file.getName() + ".jpg", requestFile);

        Call<JsonObject> call = apiService.checkImageColor(body);
        call.enqueue(responseCallback);
    }

    /**
     * Builds the form, wires all listeners and then starts loading the record; any exit before
     * that load closes the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_edit);

        // Without extras there is no record id, so the screen closes at once.
        extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        // TokenManager supplies the Retrofit instance for both attendance and attachment calls.
        apiClient = new TokenManager(this);
        attendanceService = apiClient.retrofit.create(AttendanceApi.class);

        AppUtilsKt.setupToolbar(this, R.id.toolbar_edit_form, "Pengajuan koreksi kehadiran", false)
                .setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        progressDialog = new ProgressDialog(this);
        attachmentRepository = new AttachmentRepository(apiClient);

        clockInLayout = findViewById(R.id.clock_in);
        clockOutLayout = findViewById(R.id.clock_out);
        correctionInLayout = findViewById(R.id.koreksi_jam_in);
        correctionOutLayout = findViewById(R.id.koreksi_jam_out);

        entryDate = findViewById(R.id.form_entry_date);
        checkInBox = findViewById(R.id.form_entry_check_in);
        checkOutBox = findViewById(R.id.form_entry_check_out);
        correctedIn = findViewById(R.id.form_entry_correct_in);
        correctedOut = findViewById(R.id.form_entry_correct_out);
        checkInBefore = findViewById(R.id.form_entry_check_in_before);
        checkOutBefore = findViewById(R.id.form_entry_check_out_before);
        description = findViewById(R.id.form_entry_desc);
        descriptionOut = findViewById(R.id.form_entry_desc_out);
        descriptionLimit = findViewById(R.id.form_entry_limit_desc);
        submitButton = findViewById(R.id.form_entry_button);
        clockInPhotoView = findViewById(R.id.manual_photo);
        clockOutPhotoView = findViewById(R.id.manual_photo_out);
        clockInPhotoChooser = findViewById(R.id.manual_photo_chooser);
        clockOutPhotoChooser = findViewById(R.id.manual_photo_chooser_out);

        // Index 0 is a title-only prompt row; rows 1 to 4 also carry a drawable id for the spinner
        // icon.
        correctionTypes = new ArrayList<>();
        correctionTypes.add(new JsonObject());
        correctionTypes.add(new JsonObject());
        correctionTypes.add(new JsonObject());
        correctionTypes.add(new JsonObject());
        correctionTypes.add(new JsonObject());
        correctionTypes.get(0).addProperty("title", "Pilih jenis Koreksi");
        correctionTypes.get(1).addProperty("title", "Hadir di Kantor");
        correctionTypes.get(1).addProperty("image", R.drawable.ic_office);
        correctionTypes.get(2).addProperty("title", "Rapat");
        correctionTypes.get(2).addProperty("image", R.drawable.ic_group);
        correctionTypes.get(3).addProperty("title", "WFH");
        correctionTypes.get(3).addProperty("image", R.drawable.ic_home);
        correctionTypes.get(4).addProperty("title", "Izin/Sakit");
        correctionTypes.get(4).addProperty("image", R.drawable.ic_logout);
        clockTypes = new ArrayList<>();
        clockTypes.add(new JsonObject());
        clockTypes.add(new JsonObject());
        clockTypes.add(new JsonObject());
        clockTypes.get(0).addProperty("title", "Clock In & Clock Out");
        clockTypes.get(1).addProperty("title", "Clock In");
        clockTypes.get(2).addProperty("title", "Clock Out");
        clockTypeAdapter = new SpinnerAdapter(this);
        clockTypeAdapter.addAll(clockTypes);
        correctionTypeAdapter = new SpinnerAdapter(this);
        correctionTypeAdapter.addAll(correctionTypes);

        manualSpinnerIn = findViewById(R.id.manual_spinner);
        // Both manual spinners share one adapter, so they always list the same correction types.
        manualSpinnerIn.setAdapter(correctionTypeAdapter);
        manualSpinnerOut = findViewById(R.id.manual_spinner_out);
        manualSpinnerOut.setAdapter(correctionTypeAdapter);
        correctionSpinner = findViewById(R.id.jenis_koreksi);
        correctionSpinner.setAdapter(clockTypeAdapter);

        description.setText("");

        entryDate.setText("");
        // Corrected times start as "00:00" and stay disabled until their checkbox is ticked.
        correctedIn.setEnabled(false);
        correctedOut.setEnabled(false);
        correctedIn.setText("00:00");
        correctedOut.setText("00:00");
        checkInBefore.setText("00:00");
        checkOutBefore.setText("00:00");

        // Both checkboxes start unchecked and disabled here.
        checkInBox.setChecked(false);
        checkInBox.setEnabled(false);
        checkOutBox.setChecked(false);
        checkOutBox.setEnabled(false);

        correctionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 shows only the clock-in section, 2 only clock-out, and 0 or any other
                // value shows both.
                selectedCorrectionType = position;
                AppUtilsKt.hideKeyboard(AttendanceEditActivity.this);

                clockInPhoto = null;

                if (selectedCorrectionType == 1) {
                    clockInLayout.setVisibility(View.VISIBLE);
                    clockOutLayout.setVisibility(View.GONE);
                } else if (selectedCorrectionType == 2) {
                    clockInLayout.setVisibility(View.GONE);
                    clockOutLayout.setVisibility(View.VISIBLE);
                } else {
                    clockInLayout.setVisibility(View.VISIBLE);
                    clockOutLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        manualSpinnerIn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedInPosition = position;
                AppUtilsKt.hideKeyboard(AttendanceEditActivity.this);

                clockInPhoto = null;
                // pickingClockIn is set before clearPhoto so that the clear acts on the clock-in
                // side.
                pickingClockIn = true;
                clearPhoto(null, false);

                // Positions 1 to 3 show the corrected-time section; position 0 (prompt) and 4 hide
                // it.
                if (showInLayoutPositions.contains(selectedInPosition)) {
                    correctionInLayout.setVisibility(View.VISIBLE);
                } else {
                    correctionInLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        manualSpinnerOut.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOutPosition = position;
                AppUtilsKt.hideKeyboard(AttendanceEditActivity.this);

                // Set to false first so clearPhoto clears the clock-out photo; the same false
                // value is passed as its checkFace argument.
                pickingClockIn = false;
                clockOutPhoto = null;
                clearPhoto(null, pickingClockIn);

                if (showInLayoutPositions.contains(selectedOutPosition)) {
                    correctionOutLayout.setVisibility(View.VISIBLE);
                } else {
                    correctionOutLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        checkInBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unticking re-disables the field and copies the original time back, so an
                // unticked side always shows its recorded value.
                correctedIn.setEnabled(isChecked);
                if (!isChecked) {
                    correctedIn.setText(checkInBefore.getText());
                }
            }
        });
        checkOutBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                correctedOut.setEnabled(isChecked);
                if (!isChecked) {
                    correctedOut.setText(checkOutBefore.getText());
                }
            }
        });
        description.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // Shows the current length against 255, for example "12/255"; the counter does not
                // block longer text.
                descriptionLimit.setText(text.length() + "/255");
            }
        });


        timePickerHelper = new TimePickerDialog(this);
        correctedIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePickerHelper.showWithTime(correctedIn.getText().toString(), new android.widget.TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(final android.widget.TimePicker view, int hourOfDay, int minute) {
                        // Pads single digits, so 7 and 5 give "07:05".
                        String hourString = "" + hourOfDay;
                        String minuteString = "" + minute;

                        if (hourOfDay < 10) {
                            hourString = "0" + hourOfDay;
                        }

                        if (minute < 10) {
                            minuteString = "0" + minute;
                        }

                        // The clock-out field gets the same time, so after a new clock-in the
                        // clock-out starts equal to it and passes the later check.
                        correctedIn.setText(hourString + ":" + minuteString);
                        correctedOut.setText(hourString + ":" + minuteString);
                    }
                });
            }
        });
        correctedOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePickerHelper.showWithTime(correctedOut.getText().toString(), new android.widget.TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(final android.widget.TimePicker view, int hourOfDay, int minute) {
                        String hourString = "" + hourOfDay;
                        String minuteString = "" + minute;

                        // The clock-in text is split only on API level M and above; otherwise, and
                        // when parsing fails, the limit stays 00:00 and any time is accepted.
                        String earlyTime = correctedIn.getText().toString();

                        int hourEarly = 0;
                        int minuteEarly = 0;
                        if (!TextUtils.isEmpty(earlyTime) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            try {
                                String[] earlier = TextUtils.split(earlyTime, ":");

                                hourEarly = Integer.parseInt(earlier[DEFAULT_INDEX]);
                                minuteEarly = Integer.parseInt(earlier[1]);
                            } catch (Exception ex) {
                                // a malformed clock-in time leaves the remaining parts at 0
                            }
                        }

                        boolean isPick = false;
                        // A time before clock-in is rejected; an equal time is accepted. With
                        // clock-in "08:30", 08:15 is rejected, 08:30 and 09:00 are accepted.
                        if (hourOfDay < hourEarly) {
                            isPick = false;
                        } else if (hourOfDay == hourEarly && minute < minuteEarly) {
                            isPick = false;
                        } else {
                            isPick = true;
                        }

                        if (isPick) {
                            // Padding happens only for accepted times, since rejected ones are
                            // never shown.
                            if (hourOfDay < 10) {
                                hourString = "0" + hourOfDay;
                            }

                            if (minute < 10) {
                                minuteString = "0" + minute;
                            }

                            correctedOut.setText(hourString + ":" + minuteString);
                        } else {
                            AppUtilsKt.showAlert(AttendanceEditActivity.this, "Peringatan!", "Clock out tidak boleh kurang dari Clock in.");
                        }
                    }
                });
            }
        });
        // The side flag must be set before openCamera, which reads it when it creates the file.
        clockInPhotoChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickingClockIn = true;
                openCamera(false);
            }
        });
        clockOutPhotoChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickingClockIn = false;
                openCamera(false);
            }
        });

        // The listener gets this activity, so it works on the shared fields.
        submitButton.setOnClickListener(new AttendanceSubmitListener(this));
        // Submit starts disabled; AttendanceLoadCallback enables it once the record has loaded.
        submitButton.setEnabled(false);

        attendanceId = extras.getString("id", "");
        if (!TextUtils.isEmpty(attendanceId)) {
            // The progress dialog stays up until AttendanceLoadCallback handles the reply.
            progressDialog.show();

            attendanceService.getClockById(attendanceId).enqueue(new AttendanceLoadCallback(this));
        } else {
            finish();
        }
    }

    /**
     * Manual spinner positions that show the corrected-time section.
     */
    public final List<Integer> showInLayoutPositions = new ArrayList<Integer>(Arrays.asList(1, 2, 3));

    /**
     * Starts a submit task only when the record already has a picture URL for each side the
     * correction type needs: both for 0, clock in for 1, clock out for 2. For example type 1 with
     * an empty clock-in URL returns without running it, and any other type runs nothing.
     */
    public static void checkPhotosAndRun(AttendanceEditActivity form) {
        AttendanceEditSubmitTask task = new AttendanceEditSubmitTask(form);
        switch (form.selectedCorrectionType) {
            case 0:
                if (!form.attendanceData.getClockInPictureUrl().equals("") && !form.attendanceData.getClockOutPictureUrl().equals("")) {
                    task.run();
                }
                return;
            case 1:
                if (!form.attendanceData.getClockInPictureUrl().equals("")) {
                    task.run();
                    return;
                }
                return;
            case 2:
                if (!form.attendanceData.getClockOutPictureUrl().equals("")) {
                    task.run();
                    return;
                }
                return;
            default:
        }
    }

    /**
     * Correction-type positions that include a clock-in (0 and 1) and a clock-out (0 and 2).
     */
    public final List<Integer> clockInModes = new ArrayList<Integer>(Arrays.asList(0, 1));
    public final List<Integer> clockOutModes = new ArrayList<Integer>(Arrays.asList(0, 2));
}
