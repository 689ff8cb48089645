/*
 * Runs the attendance clock-in and clock-out screen. It loads branch locations from the stored
 * profile or the API, then the newest attendance records, and finds the branch nearest the
 * device's location. Submission is gated by shift timing, a radius check, and fingerprint or PIN
 * confirmation. Location and Wi-Fi lookup start in requestLocation and report back through helpers
 * that receive this activity; resumeClockIn then continues a pending clock-in, and out-of-radius
 * attempts go through a manual form whose result codes re-enter via onActivityResult.
 * submitAttendance optionally uploads an attachment, posts the record and reloads history, which
 * switches the button to clock out.
 */
package id.co.melleno.mone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import id.co.melleno.mone.api.model.AttendanceData;
import id.co.melleno.mone.api.model.BranchLocation;
import id.co.melleno.mone.api.model.EmployeeData;
import id.co.melleno.mone.api.model.LocationRadius;
import id.co.melleno.mone.api.model.Shift;
import id.co.melleno.mone.api.model.UploadData;
import id.co.melleno.mone.api.model.UserProfile;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.AppUtilsKt;
import app.AttendanceListener;
import app.BiometricAuthCallback;
import app.BiometricAuthPrompt;
import app.BranchLocationCallback;
import app.ClockTickRunnable;
import app.DialogDismissClickListener;
import app.DismissClickListener;
import app.LocationRequestRunnable;
import app.ShiftHolder;
import app.attendance.DateUtils;
import app.attendance.LocationTracker;
import app.attendance.TextChangeListener;
import app.attendance.ui.AttendanceAdapter;
import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.AttachmentRepository;
import app.network.api.AttendanceApi;
import app.network.storage.DataStore;
import app.scan.WifiScanTask;
import app.scan.WifiScanner;
import app.ui.dialog.ProgressDialog;

import retrofit2.Response;

/**
 * Each helper built here (ShiftHolder, ClockTickRunnable, BranchLocationCallback,
 * BiometricAuthCallback, AttendanceListener, LocationRequestRunnable) receives this activity
 * itself, and the public fields below are the state visible to them.
 */
@SuppressLint("SetTextI18n")
public class AttendanceActivity extends AppCompatActivity {

    /**
     * Request code used for every child activity started here; onActivityResult tells those
     * children apart by their result code, not by request code.
     */
    public static final int DEFAULT_REQUEST_CODE = 0;

    /**
     * AUTH_FINGERPRINT_REQUEST is a request code, used for the biometric permission and the
     * enrollment settings. The other four are result codes that child activities return under
     * DEFAULT_REQUEST_CODE, and onActivityResult maps them to submit, PIN entry, reload or a
     * manual-form submission.
     */
    public final static int
            AUTH_FINGERPRINT_REQUEST = 301,
            REASON_OPEN_REQUEST = 241,
            SUBMIT_ATTENDANCE_REQUEST = 242,
            MANUAL_ATTEND_SUBMIT_REQUEST = 107,
            LOAD_DATA_REQUEST = 104;

    public RecyclerView attendanceRecycler;
    public Button clockInButton;
    public TextView locationText, dateText, clockText, noticeText;
    public ProgressDialog progressDialog;
    public LocationTracker locationProvider;
    public TokenManager apiClient;
    public AttendanceAdapter historyAdapter;
    public DataStore preferences;
    public AttendanceApi attendanceApi;
    public AttachmentRepository uploadApi;
    public BiometricPrompt.PromptInfo promptInfo;
    /**
     * Starts as the device clock and is replaced by the server's Date response header in
     * setServerDate. Once history has loaded, today's date and the three-hour shift window are
     * therefore judged by server time.
     */
    public Date currentDate = new Date();
    public ImageView noticeImage;
    public ImageView lateIcon;
    /**
     * Today's shift start, which ClockTickRunnable rebuilds on each tick.
     */
    public Date shiftStartDate;
    public View
            gpsRefreshButton,
            noticeView,
            pinView,
            historyButton,
            pinEmptyView,
            leaveButton;
    public AlertDialog emptyPinDialog;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Branch list built by setBranches, cleared and refilled on each call. While it is empty,
     * validateClockIn falls back to the manual GPS-confirm dialog.
     */
    public final List<LocationRadius> branchLocations = new ArrayList<>();
    public LinearLayoutManager layoutManager;
    /**
     * Device fix. It stays null until a location result arrives, and onResume uses null to decide
     * whether to request a location again.
     */
    public Location currentLocation;
    public AlertDialog pinDialog;
    public TextChangeListener pinWatcher;
    /**
     * Closest branch chosen by updateNearestLocation. submitAttendance reads its id, name,
     * coordinates and distance, so it must be set before a submission.
     */
    public LocationRadius nearestLocation;
    public UserProfile userProfile;
    /**
     * note and reason come back from the manual attendance form and are cleared after a successful
     * post. lastAttendanceDate holds the date string of the newest loaded record.
     */
    public String lastAttendanceDate, note, reason;
    /**
     * Newest record when it belongs to today, or to yesterday under a cross-day shift, and null
     * otherwise. It decides the Clock Out label and whether submitAttendance reuses an existing
     * record.
     */
    public AttendanceData todayAttendance;
    /**
     * Optional file from the manual form. It is uploaded before the post when the file exists,
     * then cleared on success.
     */
    public File attachmentFile;
    public Date pendingDate;
    public final List<AttendanceData> attendanceHistory = new ArrayList<>();
    public boolean fingerprintEnabled = false;
    /**
     * Set when submitAttendance builds a fresh record. The next history load shows the late or
     * early dialog once and then resets it.
     */
    public boolean isNewAttendance = false;
    /**
     * Set by the clock-in button so that, through resumeClockIn, the location flow continues into
     * validateClockIn instead of only refreshing the position.
     */
    public boolean clockInRequested = false;
    /**
     * Read from the force_attend intent extra. Like clockInRequested, it makes resumeClockIn
     * continue into validation once, then it is cleared.
     */
    public boolean forceAttend = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attendance);

        locationProvider = new LocationTracker(this);
        apiClient = new TokenManager(this);
        preferences = apiClient.prefs;
        attendanceApi = apiClient.retrofit.create(AttendanceApi.class);
        uploadApi = new AttachmentRepository(apiClient);
        // Fingerprint use defaults to on when the preference has never been written.
        fingerprintEnabled = preferences.prefs.getBoolean("fingerprint", true);
        userProfile = preferences.read("user_profile", UserProfile.class);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            forceAttend = extras.getBoolean("force_attend", false);
        }

        AppUtilsKt.setupToolbar(this, R.id.toolbar_attendance, "Kehadiran", false)
                .setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without a profile or shift there is no window to check against. The code shows an alert
        // whose button closes the activity, and returns before any view or listener is set up.
        if (userProfile == null || userProfile.getShift() == null) {
            String message = "Kamu tidak memiliki shift. Silahkan hubungi admin untuk meminta shift";

            AppUtilsKt.showAlert(this, "Terjadi kesalahan", message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });

            return;
        }

        progressDialog = new ProgressDialog(this);

        swipeRefresh = findViewById(R.id.attendance_swipe);
        clockInButton = findViewById(R.id.attendance_clock_in);
        gpsRefreshButton = findViewById(R.id.attendance_gps_refresh);
        historyButton = findViewById(R.id.show_attendance_history);
        noticeImage = findViewById(R.id.attendance_image_notice);
        locationText = findViewById(R.id.attendance_pin_location_text);
        dateText = findViewById(R.id.attendance_date);
        // The date label stays hidden until setServerDate has a server date.
        dateText.setVisibility(View.GONE);

        leaveButton = findViewById(R.id.button_leave);

        noticeImage = findViewById(R.id.attendance_image_notice);
        noticeText = findViewById(R.id.notice_text);
        noticeView = findViewById(R.id.attendance_notice);
        // INVISIBLE rather than GONE keeps the notice's space in the layout while no branch is
        // matched.
        noticeView.setVisibility(View.INVISIBLE);

        locationText.setText("Mencari lokasi...");
        clockText = findViewById(R.id.attendance_clock_text);
        clockText.setText("00:00");
        lateIcon = findViewById(R.id.attendance_late_icon);
        attendanceRecycler = findViewById(R.id.attendance_recycler);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        historyAdapter = new AttendanceAdapter(this, attendanceHistory);
        attendanceRecycler.setLayoutManager(layoutManager);
        attendanceRecycler.setAdapter(historyAdapter);
        historyAdapter.notifyDataSetChanged();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once; progress for the reload is shown by the
                // progress dialog in loadAttendanceHistory.
                swipeRefresh.setRefreshing(false);
                loadAttendanceHistory();
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AttendanceActivity.this, AttendanceHistoryActivity.class);
                startActivityForResult(intent, DEFAULT_REQUEST_CODE);
            }
        });

        final ShiftHolder shiftHolder = new ShiftHolder(
                AttendanceActivity.this, userProfile.getShift()
        );

        final Handler handler = new Handler(getMainLooper());

        // The first clock tick is posted one second after creation on the main looper.
        handler.postDelayed(new ClockTickRunnable(this, shiftHolder), 1000);

        gpsRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocation();
            }
        });

        clockInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is consumed by resumeClockIn when the location flow finishes. That is
                // what turns a location refresh into a clock-in attempt.
                clockInRequested = true;
                requestLocation();
            }
        });

        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AttendanceActivity.this, LeaveActivity.class);
                startActivityForResult(intent, DEFAULT_REQUEST_CODE);
            }
        });

        // Clock-in stays disabled until history loads while the GPS button is enabled, or until
        // resumeClockIn or onResume enables it.
        clockInButton.setEnabled(false);

        // On a rooted device the activity finishes with result code 403 and loads nothing.
        if (AppUtilsKt.isDeviceRooted(this)) {
            setResult(403);
            finish();
        } else {

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

            // Branches come from the cached profile when it has at least one, and setBranches then
            // starts the history load. Otherwise up to 100 branches are requested, with this
            // activity passed to the callback.
            if (userProfile.getEmployee() == null || userProfile.getEmployee().getBranches() == null || userProfile.getEmployee().getBranches().size() < 1) {
                HashMap<String, String> query = new HashMap<>();
                query.put("size", String.valueOf(100));
                attendanceApi.getBranches(query).enqueue(new BranchLocationCallback(this));
            } else {
                List<BranchLocation> branchLocations = userProfile.getEmployee().getBranches();
                setBranches(branchLocations);
            }

        }
    }

    public boolean updateNearestLocation() {
        // The raw coordinates are shown first and replaced by the branch name if a nearest branch
        // is found.
        String location = String.format("%s,%s", currentLocation.getLatitude(), currentLocation.getLongitude());
        locationText.setText(location);
        showSnackbar("GPS berhasil terkunci.");

        // -1 marks that no branch has been measured yet. distanceTo never returns a negative
        // value, so only the first branch takes that path.
        float locationDistance = -1;
        LocationRadius currentLocationRadius = null;

        if (branchLocations.size() >= 1 && currentLocation != null) {

            for (LocationRadius locationRadius : branchLocations) {
                // setTarget receives the current fix on every branch, not only on the winner.
                locationRadius.setTarget(currentLocation);
                float distance = locationRadius.getLocation().distanceTo(currentLocation);

                if (locationDistance == -1) {
                    currentLocationRadius = locationRadius;
                    locationDistance = distance;
                }

                Log.i("HTTP_LOCATION_DISTANCE", locationRadius.getName() + " " + distance + " meters");
                Log.i("HTTP_LOCATION_DISTANCE", String.format("%s == %s meters", distance, locationDistance));

                // Strict less-than keeps the earlier branch on ties. Example: distances 120, 80
                // and 80 select the second branch at 80 m.
                if (distance < locationDistance) {
                    currentLocationRadius = locationRadius;
                    locationDistance = distance;
                }

            }

            if (currentLocationRadius != null) {
                Log.i("HTTP_LOCATION_FOUND", "onClick: " + currentLocationRadius.getName());
            }

        }

        // With no branches or no fix the result is false, and nearestLocation keeps its previous
        // value.
        if (currentLocationRadius != null) {
            currentLocationRadius.setTarget(currentLocation);
            nearestLocation = currentLocationRadius;
            locationText.setText(currentLocationRadius.getName());

            StringBuilder notice;
            float distance = currentLocationRadius.getLocation().distanceTo(currentLocation);

            noticeView.setVisibility(View.VISIBLE);

            // Outside the radius the notice states how far away the device is; inside it, the
            // notice names the branch.
            if (distance > currentLocationRadius.getRadius()) {
                DecimalFormat formatter = new DecimalFormat("####.##");

                String distanceLabel = Math.round(distance) + " m";

                // Example: 320.6 m stays in metres as 321 m, while 1234.5 m becomes 1.2345 and is
                // formatted as 1.23 km.
                if (distance >= 500) {
                    distanceLabel = formatter.format(distance / 1000);
                    distanceLabel += " km";
                }

                notice = new StringBuilder("Kamu berada ").append(distanceLabel);
                notice.append(" di luar wilayah kantor.");
            } else {
                notice = new StringBuilder("Kamu berada di sekitar area ");
                notice.append(currentLocationRadius.getName()).append(".");
            }

            noticeText.setText(notice.toString());

            return true;
        }

        return false;

    }

    /**
     * Shows the strong-biometric prompt with a use-PIN negative button and hands the results to
     * BiometricAuthCallback. On API 28+ without USE_BIOMETRIC it requests that permission under
     * AUTH_FINGERPRINT_REQUEST and returns. It also returns without a prompt when
     * isBiometricUnavailable(true) reports no capability, which may have opened enrollment
     * instead.
     */
    public void startFingerprint() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_BIOMETRIC) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.USE_BIOMETRIC}, AUTH_FINGERPRINT_REQUEST);
                return;
            }

        }

        // Check if fingerprint is available for device
        if (this.isBiometricUnavailable(true)) {
            return;
        }

        try {

            BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
            builder.setTitle("Pindai sidik jari");
            builder.setSubtitle("Sentuh jari kamu pada perangkat pemindai");
            builder.setNegativeButtonText("Gunakan Pin");
            // Only strong biometrics are allowed, matching the capability check in
            // isBiometricUnavailable.
            builder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG);
            // With no confirmation step, a recognised finger goes straight to the callback.
            builder.setConfirmationRequired(false);

            promptInfo = builder.build();

            final BiometricAuthPrompt authPrompt = new BiometricAuthPrompt(
                    this, this,
                    ContextCompat.getMainExecutor(this),
                    new BiometricAuthCallback(this)
            );

            authPrompt.authenticate(promptInfo);

            // The prompt is cancelled after 60000 ms (60 seconds) if it is still open.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    authPrompt.cancelAuthentication();
                }
            }, 60000);

        } catch (Exception e) {
            Log.e("HTTP_FINGERPRINT", "initFinger: " + e.getMessage());
        }

    }

    /**
     * Returns true for every status except BIOMETRIC_SUCCESS, and also when anything throws. With
     * requestActivation on API 30+, the user has nothing enrolled and fingerprint is enabled, it
     * also opens the enrollment settings. That result returns under AUTH_FINGERPRINT_REQUEST, and
     * onActivityResult restarts startFingerprint once a fingerprint is enrolled.
     */
    public boolean isBiometricUnavailable(boolean requestActivation) {

        try {
            BiometricManager biometricManager = BiometricManager.from(this);
            boolean authenticated = false;

            switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)) {

                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                    Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                    break;

                // Enrollment can only be offered on API 30+, where ACTION_BIOMETRIC_ENROLL exists.
                // On older versions this status simply counts as unavailable.
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                        if (this.fingerprintEnabled && requestActivation) {

                            Intent enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                            enrollIntent.putExtra(
                                    Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                                    BiometricManager.Authenticators.BIOMETRIC_STRONG
                            );

                            startActivityForResult(enrollIntent, AUTH_FINGERPRINT_REQUEST);

                        }

                    }

                    break;

                case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                    Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                    break;

                case BiometricManager.BIOMETRIC_SUCCESS:
                    authenticated = true;
                    Log.d("MY_APP_TAG", "App can authenticate using biometrics.");
                    break;
            }

            return !authenticated;
        } catch (Exception e) {
            return true;
        }

    }

    /**
     * Decides how a clock-in proceeds. Without a shift it shows an info alert, and a first
     * clock-in of the day more than three hours before shift start is refused. A missing branch
     * list, fix or nearest branch, or a position outside the branch radius, leads to the manual
     * GPS-confirm dialog; otherwise authentication starts.
     */
    public void validateClockIn() {

        if (userProfile == null || userProfile.getShift() == null) {
            String message = "Kamu belum memiliki shift. silahkan hubungi admin.";
            AppUtilsKt.showAlert(this, "Informasi", message);
            return;
        }

        Shift todayShift = userProfile.getShift();
        String dateString = DateUtils.formatDate(currentDate, "yyyy-MM-dd");

        // The early-start limit applies only when nothing is recorded for today, so once today's
        // record exists the check is skipped.
        if (todayAttendance == null) {
            String startTime = todayShift.getShiftStart();

            // The shift start time string is joined to today's date, which is the server date once
            // history has loaded.
            Date shiftStart = DateUtils.parseDate(
                    dateString + " " + startTime,
                    "yyyy-MM-dd HH:mm:ss"
            );

            // 10800000 ms is 3 hours. Example: with shift start 08:00:00 at 04:30, the difference
            // is -3.5 h, below -3 h, so the alert names 05:00:00 as the earliest time. At 05:10
            // the difference is -2 h 50 min and the check passes.
            if ((currentDate.getTime() - shiftStart.getTime()) < -10800000) {
                String dateTime = DateUtils.formatDate(new Date(shiftStart.getTime() - 10800000), "HH:mm:ss");
                String message = "Mohon tunggu hingga pukul " + startTime + " atau setidaknya 3 jam sebelum shift dimulai (" + dateTime + "). ";
                message += "Hal ini dilakukan untuk mengantisipasi konflik dengan shift lain dan memastikan kamu masuk pada shift yang tepat.";
                AppUtilsKt.showAlert(this, "Informasi", message);
                return;
            }

        }

        if (!(branchLocations.size() >= 1 && currentLocation != null && nearestLocation != null)) {
            showGpsConfirmDialog();
            return;
        }

        // A fix farther from the nearest branch than its radius goes through the manual form
        // rather than straight to authentication.
        if (nearestLocation.getLocation().distanceTo(currentLocation) > nearestLocation.getRadius()) {
            showGpsConfirmDialog();
        } else {
            showAuthentication();
        }

    }

    /**
     * Rebuilds branchLocations from API branch objects, converting coordinates to float and
     * splitting the comma-separated MAC list when present. It then starts the history load, so
     * branches are in place before any clock-in is validated.
     */
    public void setBranches(List<BranchLocation> locations) {
        branchLocations.clear();

        for (BranchLocation location : locations) {
            LocationRadius locationRadius = new LocationRadius();
            locationRadius.setId(location.getId());
            locationRadius.setName(location.getName());
            locationRadius.setLatitude(location.getLatitude().floatValue());
            locationRadius.setLongitude(location.getLongitude().floatValue());
            locationRadius.setRadius(location.getRadius());

            // Example: "aa:bb,cc:dd" becomes two entries, while an empty value leaves the MAC list
            // unset.
            if (!TextUtils.isEmpty(location.getMacAddresses())) {
                locationRadius.setMacAddresses(TextUtils.split(location.getMacAddresses(), ","));
            }

            branchLocations.add(locationRadius);
        }

        loadAttendanceHistory();

    }

    /**
     * Shows a non-cancelable confirm dialog whose title and message reuse the button's current
     * label, so it reads as clock in or clock out. Confirming opens AttendanceManualActivity with
     * the date and title. When a fix exists it also passes the nearest branch as JSON, its
     * coordinates, and any earlier note, reason and file. The form's result returns under
     * DEFAULT_REQUEST_CODE.
     */
    public void showGpsConfirmDialog() {

        final View confirmView = getLayoutInflater().inflate(R.layout.dialog_gps_confirm, null);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

        final AlertDialog confirmDialog = alertBuilder.create();
        confirmDialog.setCancelable(false);
        confirmDialog.setView(confirmView, 16, 0, 16, 0);
        confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        confirmDialog.show();

        TextView title = confirmView.findViewById(R.id.dialog_gps_header_title);
        title.setText(clockInButton.getText().toString() + "?");

        TextView message = confirmView.findViewById(R.id.dialog_gps_message);
        String messageText = message.getText().toString();
        String replacer = clockInButton.getText().toString().toLowerCase();
        // The layout text contains "Clock in", which is swapped for the lowercased button label,
        // for example "clock out" after today's record exists.
        messageText = messageText.replace("Clock in", replacer);
        message.setText(messageText);

        View cancelButton = confirmView.findViewById(R.id.fp_confirm_cancel);
        View okButton = confirmView.findViewById(R.id.fp_confirm_ok);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dateString = DateUtils.formatDate(currentDate, "");
                Intent intent = new Intent(AttendanceActivity.this, AttendanceManualActivity.class);
                intent.putExtra("date", dateString);
                intent.putExtra("title", clockInButton.getText().toString());

                // Branch, coordinate, note, reason and file extras are added only when a fix
                // exists.
                if (currentLocation != null) {
                    Gson gson = new Gson();
                    String radiusString = gson.toJson(nearestLocation);
                    intent.putExtra("location_radius", radiusString);
                    intent.putExtra("latitude", nearestLocation.getLocation().getLatitude());
                    intent.putExtra("longitude", nearestLocation.getLocation().getLongitude());
                    intent.putExtra("note", note);
                    intent.putExtra("reason", reason);
                    intent.putExtra("file", attachmentFile);
                }

                startActivityForResult(intent, DEFAULT_REQUEST_CODE);
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Falls back to the PIN dialog when fingerprint use is off or no strong biometric is usable.
     * Otherwise it starts the fingerprint prompt, and if the second check reports unavailable
     * (that check may open enrollment settings), it also shows the PIN dialog.
     */
    public void showAuthentication() {

        if (!fingerprintEnabled || isBiometricUnavailable(false)) {
            showPinDialog();
            return;
        }

        startFingerprint();

        if (isBiometricUnavailable(true)) {
            showPinDialog();
        }

    }

    /**
     * Runs when location work ends. It re-enables the button, then consumes one pending trigger
     * (the button flag first, else the force_attend flag) and validates; with neither flag set it
     * only enables the button. Each call clears at most one flag, so if both were set a second
     * call also validates.
     */
    public void resumeClockIn() {

        clockInButton.setEnabled(true);

        if (clockInRequested) {
            clockInRequested = false;
        } else if (forceAttend) {
            forceAttend = false;
        } else {
            return;
        }

        this.validateClockIn();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any result for request code 912 retries the location request, whether or not the
        // permission was granted.
        if (requestCode == 912) {
            requestLocation();
        }

    }

    /**
     * Parses an HTTP-style Date header with the pattern EEE, dd MMM yyyy HH:mm:ss zzz into
     * currentDate and reveals the date label. An empty header keeps the previous date.
     */
    public void setServerDate(String rawDate) {

        if (!TextUtils.isEmpty(rawDate) && rawDate != null) {
            currentDate = DateUtils.parseDate(rawDate, "EEE, dd MMM yyyy HH:mm:ss zzz");
            dateText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fetches the ten newest records for the employee, sorted by attendance date descending. It
     * refreshes the list and the server date and derives todayAttendance from the first record. It
     * also re-enables clock-in when the GPS button is enabled, and closes the progress dialog when
     * no location lookup is running and a fix exists.
     */
    public void loadAttendanceHistory() {

        if (!progressDialog.isShowing()) {
            progressDialog.showWithMessage("Memuat data...");
        }

        HashMap<String, String> query = new HashMap<>();
        query.put("size", "10");
        query.put("sort", "-attendance_date");

        // Example: employee id 42 gives filters [["attendance_user_id","=","42"]].
        StringBuilder filters = new StringBuilder("[[\"attendance_user_id\",\"=\",\"");
        filters.append(userProfile.getEmployee().getId()).append("\"]]");
        query.put("filters", filters.toString());

        attendanceApi.getClock(query).enqueue(new ApiCallback<AttendanceData>() {
            @Override
            public void handleResult(Response<AttendanceData> response, Throwable throwable) {

                // networkError and failed come from the ApiCallback base class. A network error
                // shows the client's error dialog and leaves the list unchanged.
                if (networkError) {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    apiClient.showErrorDialog();
                } else {

                    if (gpsRefreshButton.isEnabled()) {
                        clockInButton.setEnabled(true);
                    }

                    // Dismissal also waits for the location lookup, so the dialog stays up while
                    // GPS is still searching.
                    if (!locationProvider.locating && currentLocation != null) {
                        progressDialog.dismiss();
                    }

                    if (!failed && response.body() != null) {

                        String rawDate = response.headers().get("date");
                        setServerDate(rawDate);
                        attendanceHistory.clear();
                        attendanceHistory.addAll(response.body().getItems());
                        // Reset before matching, so todayAttendance never points at a record from
                        // an earlier load.
                        todayAttendance = null;

                        if (attendanceHistory.size() > 0) {
                            AttendanceData attendance = attendanceHistory.get(0);
                            lastAttendanceDate = attendance.getAttendanceDateString();

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(currentDate);
                            calendar.add(Calendar.DATE, -1);

                            String todayString = DateUtils.formatDate(currentDate, "yyyy-MM-dd");

                            // The newest record counts as today's when its date equals today's, or
                            // equals yesterday's and its shift is cross-day. This lets a shift
                            // started yesterday be clocked out today. Both dates are yyyy-MM-dd
                            // strings derived from currentDate.
                            boolean todayChecked = todayString.equals(lastAttendanceDate);
                            String yesterdayString = DateUtils.formatDate(calendar.getTime(), "yyyy-MM-dd");
                            boolean yesterdayChecked = attendance.getShift() != null && attendance.getShift().isCrossDays() && yesterdayString.equals(lastAttendanceDate);

                            if (todayChecked || yesterdayChecked) {
                                todayAttendance = attendance;

                                // The late or early dialog appears only right after this screen
                                // submitted a new record. Only a late value of true shows the late
                                // dialog; null counts as not late.
                                if (isNewAttendance) {

                                    if (attendance.getLate() != null && attendance.getLate()) {
                                        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_late, null);
                                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(AttendanceActivity.this);

                                        final AlertDialog alertDialog = alertBuilder.create();
                                        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                        alertDialog.setCancelable(false);
                                        alertDialog.setView(dialogView, 16, 0, 16, 0);
                                        alertDialog.show();

                                        dialogView.findViewById(R.id.dialog_late_ok).setOnClickListener(new DialogDismissClickListener(AttendanceActivity.this, alertDialog));
                                    } else {
                                        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_early, null);
                                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(AttendanceActivity.this);

                                        final AlertDialog alertDialog = alertBuilder.create();
                                        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                        alertDialog.setCancelable(false);
                                        alertDialog.setView(dialogView, 16, 0, 16, 0);
                                        alertDialog.show();

                                        dialogView.findViewById(R.id.dialog_early_ok).setOnClickListener(new DismissClickListener(AttendanceActivity.this, alertDialog));
                                    }

                                    isNewAttendance = false;
                                }

                                // Once today's record exists, the same button posts the clock-out.
                                clockInButton.setText("Clock Out");
                            }

                        }

                        historyAdapter.notifyDataSetChanged();

                    } else if (throwable != null) {
                        AppUtilsKt.showAlert(AttendanceActivity.this, "Gagal", throwable.getMessage());
                    }

                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All child activities use DEFAULT_REQUEST_CODE and signal their outcome through result
        // codes. 242 submits, 241 reopens the PIN dialog, 104 reloads history, and 107 with data
        // carries the manual form's file, note and reason into authentication.
        if (requestCode == DEFAULT_REQUEST_CODE) {

            if (resultCode == SUBMIT_ATTENDANCE_REQUEST) {
                submitAttendance();
            } else if (resultCode == REASON_OPEN_REQUEST) {
                showPinDialog();
                return;
            } else if (resultCode == LOAD_DATA_REQUEST) {
                loadAttendanceHistory();
            } else if (resultCode == MANUAL_ATTEND_SUBMIT_REQUEST && data != null) {
                // Any failure reading the bundle is only logged, and authentication does not
                // start.
                try {
                    Bundle bundle = data.getExtras();
                    attachmentFile = (File) bundle.get("file");
                    note = bundle.getString("note");
                    reason = bundle.getString("reason");
                    showAuthentication();
                } catch (Exception e) {
                    Log.e("HTTP_RESULT_ERROR", "onActivityResult: " + e.getMessage());
                }
            }

        }

        // Back from the enrollment settings, the prompt starts only if a fingerprint is now enrolled.
        if (requestCode == AUTH_FINGERPRINT_REQUEST && !isBiometricUnavailable(false)) {
            startFingerprint();
        }
    }

    /**
     * Builds the empty-PIN and PIN dialogs once and reuses them. With no stored PIN it offers
     * PinSetupActivity. Otherwise a six-character entry or the done key checks the input against
     * the stored PIN; on a match the dialog is dismissed and the submission follows 300 ms later.
     */
    public final void showPinDialog() {
        String pin = AppUtilsKt.storedPin(apiClient.prefs);

        Log.i("HTTP_PIN", "showPinActivity");

        if (emptyPinDialog == null) {
            pinEmptyView = getLayoutInflater().inflate(R.layout.dialog_pin_empty, null);

            AlertDialog.Builder emptyBuilder = new AlertDialog.Builder(this, R.style.Dialog);
            emptyPinDialog = emptyBuilder.create();
            emptyPinDialog.setView(pinEmptyView);
        }

        if (pinDialog == null) {
            pinView = getLayoutInflater().inflate(R.layout.dialog_pin, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.DialogBlank);
            pinDialog = alertDialogBuilder.create();
            pinDialog.setView(pinView);
        }

        if (TextUtils.isEmpty(pin)) {
            emptyPinDialog.show();

            pinEmptyView.findViewById(R.id.dialog_pin_empty_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emptyPinDialog.dismiss();
                }
            });

            pinEmptyView.findViewById(R.id.dialog_pin_empty_setup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emptyPinDialog.dismiss();
                    Intent intent = new Intent(AttendanceActivity.this, PinSetupActivity.class);
                    startActivityForResult(intent, DEFAULT_REQUEST_CODE);
                }
            });

            return;
        }

        final EditText input = pinView.findViewById(R.id.dialog_pin_input);

        // The text watcher and the editor action share this check. A mismatch shows an error and
        // leaves the PIN dialog open for another try.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AppUtilsKt.hideKeyboard(AttendanceActivity.this);
                String codeInput = input.getText().toString();

                if (TextUtils.isEmpty(pin) || !AppUtilsKt.pinMatches(pin, codeInput)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(AttendanceActivity.this, R.style.Dialog);
                    builder.setTitle("Gagal");
                    builder.setMessage("PIN yang kamu masukkan salah.");
                    builder.setCancelable(true);

                    builder.setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog errorDialog = builder.create();
                    errorDialog.show();
                    return;

                }

                showSnackbar("Input PIN sukses.");
                pinDialog.dismiss();

                // Submission is posted to the main looper 300 ms after the dialog is dismissed.
                final Handler handler = new Handler(getMainLooper());

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitAttendance();
                    }
                }, 300);
            }
        };

        // The dialog's view is reused, so the watcher added by the last call is removed first.
        input.removeTextChangedListener(pinWatcher);
        input.addTextChangedListener(pinWatcher = new TextChangeListener() {
            @Override
            public void onTextChanged(String value) {

                // Submits automatically at exactly six characters. Shorter input waits, and text
                // jumping past six, as from a paste, never auto-submits.
                if (TextUtils.isEmpty(value) || value.length() != 6) {
                    return;
                }

                runnable.run();
            }
        });

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                // A key-down event or the IME done action submits whatever is typed, so inputs of
                // other lengths are checked too. Returning true consumes every editor action.
                if ((event != null && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE) {
                    runnable.run();
                }

                return true;
            }
        });

        View cancelButton = pinView.findViewById(R.id.dialog_pin_cancel);
        View alternativeButton = pinView.findViewById(R.id.dialog_pin_alternative);

        // The switch-to-fingerprint button is hidden under the same condition that sends
        // showAuthentication to PIN.
        if (!fingerprintEnabled || isBiometricUnavailable(false)) {
            alternativeButton.setVisibility(View.GONE);
        }

        // Clearing the input on each show drops the previous attempt, and the watcher ignores the
        // empty value.
        pinDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                input.setText("");
            }
        });

        pinDialog.show();

        // The PIN dialog is dismissed 60 seconds after each show, and timers from earlier shows
        // keep running.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pinDialog.dismiss();
            }
        }, 60000);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinDialog.dismiss();
            }
        });

        alternativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinDialog.dismiss();
                startFingerprint();
            }
        });

    }

    /**
     * On API 28+ with GPS off, it only asks the tracker to check location settings. Otherwise it
     * disables both buttons, shows progress and a searching notice, and starts a Wi-Fi scan whose
     * results go to an AttendanceListener built with this activity.
     */
    public void requestLocation() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && LocationTracker.isGpsDisabled(locationProvider.activity)) {

            locationProvider.checkLocationSettings();

        } else {
            clockInButton.setEnabled(false);
            gpsRefreshButton.setEnabled(false);
            progressDialog.showWithMessage("Mencari lokasi...");
            locationText.setText("Mencari lokasi...");
            showSnackbar("Sedang mengunci GPS. Harap tunggu...");
            noticeView.setVisibility(View.INVISIBLE);

            AttendanceListener attendanceListener = new AttendanceListener(this);
            WifiScanner wifiScanner = new WifiScanner(this);
            wifiScanner.callback = attendanceListener;

            try {

                // On an emulator, or without a context or Wi-Fi manager, the listener receives an
                // empty scan list right away.
                if (wifiScanner.context != null && wifiScanner.wifiManager != null && !AppUtilsKt.isEmulator()) {

                    // The scanning flag belongs to the scanner just created, so it is false here
                    // on each call. It is set before the task runs on a single-thread executor.
                    if (!wifiScanner.scanning) {
                        wifiScanner.scanning = true;
                        wifiScanner.stopListening();
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(new WifiScanTask(wifiScanner));
                        // The thread ends once the scan task is done.
                        executor.shutdown();
                    }

                } else {
                    wifiScanner.deliverResults(new ArrayList<>());
                }

            } catch (Exception e) {
                // If starting the scan throws, a LocationRequestRunnable built with this activity
                // is run on the UI thread.
                runOnUiThread(new LocationRequestRunnable(this));
            }
        }

    }

    /**
     * Shows a long snackbar anchored to the swipe layout. Its default text is left empty, and a
     * custom layout holding the message is inserted at index 0 on a transparent, unpadded
     * background.
     */
    public final void showSnackbar(String message) {
        View contextView = swipeRefresh;

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.simple_snackbar, null);

        TextView title = layout.findViewById(R.id.snackbar_text);
        title.setText(message);

        Snackbar mSnackbar = Snackbar.make(this, contextView, "", Snackbar.LENGTH_LONG);

        @SuppressLint("RestrictedApi")
        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) mSnackbar.getView();
        snackBarView.setPadding(0, 0, 0, 0);
        snackBarView.addView(layout, 0);
        snackBarView.setBackgroundResource(android.R.color.transparent);

        mSnackbar.show();
    }

    /**
     * Builds the attendance payload and posts it, uploading the attachment first when one exists.
     * It needs userProfile, nearestLocation and currentLocation, and an exception while building
     * shows an ERR:1 alert. An existing record is reused only when its date is today's; otherwise
     * a new one is created and isNewAttendance is set.
     */
    public void submitAttendance() {
        if (!progressDialog.isShowing()) {
            progressDialog.showWithMessage("Mengirim data...");
        }

        clockInButton.setEnabled(false);

        try {
            AttendanceData data = null;
            String dateStr = DateUtils.formatDate(currentDate, "yyyy-MM-dd");
            nearestLocation.setTarget(currentLocation);

            // A cross-day record from yesterday is not reused: data stays null and a new record is
            // built, though its clock-in type is copied below.
            if (todayAttendance != null) {
                String lastDate = todayAttendance.getAttendanceDateString();
                if (dateStr.equals(lastDate)) {
                    data = todayAttendance;
                }
            }

            isNewAttendance = false;

            if (data == null) {
                isNewAttendance = true;
                data = new AttendanceData();
            }

            // The type is chosen in this order: the reused record's own type, then today's
            // record's clock-in type, then the reason, else "Hadir".
            if (todayAttendance != null && !TextUtils.isEmpty(todayAttendance.getClockInType()) && TextUtils.isEmpty(data.getType())) {
                data.setType(todayAttendance.getClockInType());
            }

            if (TextUtils.isEmpty(data.getType())) {
                data.setType(TextUtils.isEmpty(reason) ? "Hadir" : reason);
            }

            Shift shift = userProfile.getShift();
            EmployeeData employeeData = userProfile.getEmployee();

            // The timezone is fixed at +07:00 regardless of the device setting.
            data.setTimezone("+07:00");
            data.setUserCode(employeeData.getCode());
            data.setUserFullName(employeeData.getName());
            data.setAttendanceUserId(employeeData.getId());
            data.setUsername(employeeData.getEmail());
            data.setShiftId(shift.getId());
            data.setRadius(nearestLocation.getDistance());
            data.setLatitude(currentLocation.getLatitude());
            data.setLongitude(currentLocation.getLongitude());
            data.setLocationId(nearestLocation.getId());
            data.setLocationName(nearestLocation.getName());
            data.setLocationLatitude(nearestLocation.getLatitude());
            data.setLocationLongitude(nearestLocation.getLongitude());

            // With both a note and a reason, the type becomes the reason with "/Sakit" removed,
            // and the note is attached. For example, reason "Izin/Sakit" gives type "Izin".
            if (!TextUtils.isEmpty(AttendanceActivity.this.note) && !TextUtils.isEmpty(AttendanceActivity.this.reason)) {
                data.setType(AttendanceActivity.this.reason.replace("/Sakit", ""));
                data.setClockNote(AttendanceActivity.this.note);
            }

            final AttendanceData payload = data;

            // The post is wrapped so it can run either directly or after the upload finishes.
            final Runnable submit = new Runnable() {
                @Override
                public void run() {

                    attendanceApi.postClock(payload).enqueue(new ApiCallback<JsonObject>() {
                        @Override
                        public void handleResult(Response<JsonObject> response, Throwable throwable) {

                            clockInButton.setEnabled(true);

                            // Anything but HTTP 200 counts as failure. The alert shows the status
                            // code (0 with no response) plus the throwable's message.
                            if (failed || response == null || response.code() != 200) {
                                progressDialog.dismiss();
                                String errorMessage = "";

                                if (throwable != null) {
                                    errorMessage = throwable.getMessage();
                                }

                                AppUtilsKt.showAlert(AttendanceActivity.this, "Gagal", "Silahkan coba beberapa saat lagi [ERR:" + (response != null ? response.code() : 0) + "] " + errorMessage);
                                return;
                            }

                            // On success history reloads, which shows the late or early dialog
                            // when isNewAttendance is set. The attachment, reason and note are
                            // cleared so they are not sent again.
                            loadAttendanceHistory();

                            attachmentFile = null;
                            reason = null;
                            note = null;
                            return;
                        }
                    });

                }
            };

            try {

                // An existing attachment is uploaded first. The post still runs after a failed
                // upload, only without a picture URL.
                if (this.attachmentFile != null && this.attachmentFile.exists()) {

                    uploadApi.uploadFile(this.attachmentFile, new ApiCallback<UploadData[]>() {
                        @Override
                        public void handleResult(Response<UploadData[]> response, Throwable throwable) {

                            if (!failed) {
                                try {
                                    UploadData[] uploadData = response.body();

                                    if (uploadData != null && uploadData.length > 0) {
                                        // Only the first uploaded item's URL is used.
                                        payload.setPictureUrl(uploadData[0].getUrl());
                                    }

                                } catch (Exception ignored) {

                                }
                            }

                            submit.run();

                        }
                    });

                    return;
                }

                submit.run();

            } catch (Exception e) {
                // If starting the upload throws, the post is sent without the attachment.
                submit.run();
            }

        } catch (Exception e) {
            AppUtilsKt.showAlert(this, "Gagal", "Silahkan coba beberapa saat lagi [ERR:1] " + e.getMessage());
        }

    }

    @Override
    public void onDestroy() {
        // Location updates are stopped in onPause, in onDestroy and at the start of onResume.
        locationProvider.stopLocationUpdates();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        locationProvider.stopLocationUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Any running updates are stopped before the GPS button is re-enabled.
            locationProvider.stopLocationUpdates();
            this.gpsRefreshButton.setEnabled(true);
        } catch (Exception e) {
            // ignore
        }

        try {

            // Without a fix a new lookup starts; with a fix the clock-in button is simply
            // re-enabled.
            if (this.currentLocation == null) {
                this.requestLocation();
            } else {
                this.clockInButton.setEnabled(true);
            }

        } catch (Exception e) {
            // ignore
        }
    }

    public interface Marker {
    }

}
