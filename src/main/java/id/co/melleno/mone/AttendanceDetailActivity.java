/*
 * Shows one attendance record fetched by id. onCreate reads the "id" and "editable" extras, closes
 * at once when the id is missing, binds the views and calls reloadAttendance. reloadAttendance
 * clears the screen, queries AttendanceApi.getClockById and fills the clock-in section, plus the
 * clock-out section when one exists, from the returned AttendanceData. Swipe-to-refresh and a 104
 * result from AttendanceEditActivity both reload the record. The edit menu item opens
 * AttendanceEditActivity unless the record is not editable, a load is running, or the record's
 * date is today. Tapping a clock-in or clock-out picture area opens its stored URL in a popup
 * through PopupImageShowListener.
 */
package id.co.melleno.mone;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import id.co.melleno.mone.api.model.AttendanceData;

import java.util.Date;

import app.DialogDismissListener;
import app.attendance.DateUtils;
import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.AttendanceApi;
import app.util.AppUtilsKt;

import retrofit2.Response;

public class AttendanceDetailActivity extends AppCompatActivity {

    /**
     * Request code passed when starting the edit screen; onActivityResult only reacts to results
     * that carry this code.
     */
    public static final int DEFAULT_REQUEST_CODE = 0;

    public View clockInWrapper;
    public View clockOutWrapper;
    public View descriptionWrapper;
    public TextView attendanceDateText;
    public TextView clockInTimeText;
    public TextView clockOutTimeText;
    public TextView clockInPositionText;
    public TextView clockOutPositionText;
    public TextView descriptionText;
    public TextView clockInDescText;
    public TextView clockOutDescText;
    public SwipeRefreshLayout refreshLayout;
    public String attendanceId;
    public TokenManager apiClient;
    public AttendanceApi attendanceService;
    /**
     * Last body returned by the API, or null before the first successful load; the edit menu
     * compares its date with today.
     */
    public AttendanceData attendanceData;
    public ImageView clockInImage;
    public ImageView clockOutImage;
    public View clockInPick;
    public View clockOutPick;

    /**
     * Both URLs are reset to empty on each reload and set only when the loaded record has a
     * picture, so the tap handlers open a popup only for a loaded picture.
     */
    public String clockOutPictureUrl;
    public String clockInPictureUrl;
    public TextView statusText;
    /**
     * When false, a tap on any menu item shows the correction-failed dialog instead of acting.
     */
    public boolean editable = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result 104 comes back from the edit screen with a message to show
        if (requestCode == DEFAULT_REQUEST_CODE && resultCode == 104) {
            // The custom snackbar needs the extras, but the result forwarding and the reload below
            // run even when there are none.
            if (data.getExtras() != null) {
                LayoutInflater inflater = getLayoutInflater();
                String message = (String) data.getExtras().get("message");
                // The snackbar is made with empty text, and its own layout is stripped of padding
                // and background, so only the inflated simple_snackbar view carrying the message
                // shows.
                Snackbar snackbar = Snackbar.make(this, refreshLayout, "", Snackbar.LENGTH_LONG);
                View snackbarView = inflater.inflate(R.layout.simple_snackbar, null);
                TextView messageText = snackbarView.findViewById(R.id.snackbar_text);
                messageText.setText(message);
                Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
                snackbarLayout.setPadding(0, 0, 0, 0);
                snackbarLayout.addView(snackbarView, 0);
                snackbarLayout.setBackgroundResource(android.R.color.transparent);
                snackbar.show();
            }
            // Forwards result 104 to this activity's own caller, then fetches the updated record.
            setResult(104);
            reloadAttendance();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attendance_detail);

        Bundle intentBundle = getIntent().getExtras();

        // Without extras there is no id to load, so the activity closes before any view or API
        // setup.
        if (intentBundle == null) {
            finish();
            return;
        }

        // An empty or absent id also closes the activity; editable defaults to true when its extra
        // is absent.
        attendanceId = intentBundle.getString("id", "");
        editable = intentBundle.getBoolean("editable", true);
        if (TextUtils.isEmpty(attendanceId)) {
            finish();
            return;
        }
        // The Retrofit instance held by TokenManager builds the AttendanceApi that
        // reloadAttendance uses; apiClient is also kept for its error dialog.
        apiClient = new TokenManager(this);
        attendanceService = apiClient.retrofit.create(AttendanceApi.class);

        AppUtilsKt.setupToolbar(this, R.id.toolbar_attendance_detail, "Rincian Kehadiran", false)
                .setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        attendanceDateText = findViewById(R.id.detail_attendance_date);
        descriptionText = findViewById(R.id.detail_description);
        clockInDescText = findViewById(R.id.detail_clock_in_desc);
        clockOutDescText = findViewById(R.id.detail_clock_out_desc);

        clockInTimeText = findViewById(R.id.detail_clock_in_time);
        clockOutTimeText = findViewById(R.id.detail_clock_out_time);
        clockInPositionText = findViewById(R.id.detail_clock_in_position);
        clockOutPositionText = findViewById(R.id.detail_clock_out_position);
        clockInPick = findViewById(R.id.detail_clock_in_pick);
        clockOutPick = findViewById(R.id.detail_clock_out_pick);
        clockInImage = findViewById(R.id.detaiL_clock_in_image);
        clockOutImage = findViewById(R.id.detaiL_clock_out_image);
        clockInWrapper =  findViewById(R.id.detail_clock_in_wrapper);
        clockOutWrapper = findViewById(R.id.detail_clock_out_wrapper);
        descriptionWrapper = findViewById(R.id.detail_description_wrapper);
        statusText = findViewById(R.id.attendance_detail_status);

        // The status label stays hidden until a loaded record qualifies as approved.
        statusText.setVisibility(View.GONE);
        refreshLayout = findViewById(R.id.detail_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadAttendance();
            }
        });

        // Taps are ignored while the URL is empty, that is before a load succeeds or when the
        // record has no picture.
        clockInPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(clockInPictureUrl)) {
                    showImagePopup(clockInPictureUrl);
                }
            }
        });

        clockOutPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(clockOutPictureUrl)) {
                    showImagePopup(clockOutPictureUrl);
                }
            }
        });

        // The first load runs only after every view is bound, because reloadAttendance touches
        // them straight away.
        reloadAttendance();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit menu is always inflated; whether a tap may act is decided in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This check comes first, so it consumes a tap on any item, even before data has loaded.
        if (!editable) {
            View failedDialog = LayoutInflater.from(this).inflate(R.layout.dialog_correction_failed, null, false);
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCancelable(false);
            // The custom view is inset by 16 pixels on the left and right over a transparent
            // background; its close button dismisses the dialog through DialogDismissListener.
            dialog.setView(failedDialog, 16, 0, 16, 0);
            dialog.show();

            View closeButton = failedDialog.findViewById(R.id.correction_fail_close);
            closeButton.setOnClickListener(new DialogDismissListener(this, dialog));
            return true;
        }
        // Editing is refused while a load is running, since attendanceData is about to be
        // replaced.
        if (refreshLayout.isRefreshing())
            return true;
        if (item.getItemId() == R.id.edit_icon) {
            // When the record's date string equals today's date in yyyy-MM-dd form, editing is
            // refused; if attendanceData is still null, the check is skipped and the edit screen
            // opens.
            if (attendanceData != null && attendanceData.getAttendanceDateString().equals(DateUtils.formatDate(new Date(), "yyyy-MM-dd"))) {
                AppUtilsKt.showAlert(this, "Gagal!", "Absensi hari ini hanya dapat diperbarui besok");
                return true;
            }
            Intent intent = new Intent(this, AttendanceEditActivity.class);
            intent.putExtra("id", attendanceId);
            // The edit screen's result returns to onActivityResult under DEFAULT_REQUEST_CODE.
            startActivityForResult(intent, DEFAULT_REQUEST_CODE);
        }
        // The super call also runs after the edit screen starts, so its return value decides
        // whether that tap counts as handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a cancelable DialogBlank-styled popup around the image_popup layout; the image loads
     * only once the dialog shows, and a tap on it closes the dialog.
     */
    public void showImagePopup(String imageUrl) {
        androidx.appcompat.app.AlertDialog.Builder mBuilder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.DialogBlank);
        mBuilder.setCancelable(true);
        LayoutInflater inflater = getLayoutInflater();
        View mView = inflater.inflate(R.layout.image_popup, null);
        mBuilder.setView(mView);
        ImageView imageView = mView.findViewById(R.id.popup_image);
        final androidx.appcompat.app.AlertDialog dialog = mBuilder.create();
        dialog.setOnShowListener(new PopupImageShowListener(this, imageUrl, imageView, dialog));
        dialog.show();
    }

    /**
     * Maps an attendance type, compared case-insensitively, to its icon; for example "WFH" gives
     * ic_home, and any unlisted type falls back to ic_office. The type must not be null, because
     * toLowerCase is called on it.
     */
    public int getTypeIconRes (String type) {
        switch (type.toLowerCase()) {
            case "wfh" :
                return R.drawable.ic_home;
            case "izin":
                return R.drawable.ic_logout;
            case "rapat" :
                return R.drawable.ic_group;
            default:
                return R.drawable.ic_office;
        }
    }

    /**
     * Clears every displayed value before the request, so a failed or empty response leaves a
     * blank screen rather than the previous record.
     */
    public final void reloadAttendance() {
        clockInPictureUrl = "";
        clockOutPictureUrl = "";
        clockInWrapper.setVisibility(View.GONE);
        clockOutWrapper.setVisibility(View.GONE);
        descriptionWrapper.setVisibility(View.GONE);
        attendanceDateText.setText("");
        // The spinner stays on until the callback runs, and editing is blocked during that time.
        refreshLayout.setRefreshing(true);
        statusText.setVisibility(View.GONE);
        attendanceService.getClockById(attendanceId).enqueue(new ApiCallback<AttendanceData>() {
            @Override
            public void handleResult(Response<AttendanceData> response, Throwable t) {
                // ApiCallback sets networkError and failed before calling handleResult; a network
                // error only shows the error dialog, and any other failure leaves the cleared
                // screen.
                refreshLayout.setRefreshing(false);
                if (networkError) {
                    apiClient.showErrorDialog();
                    return;
                }
                if (!failed) {
                    // The body replaces the previous record; a null body leaves the screen in its
                    // cleared state.
                    attendanceData = response.body();
                    if (attendanceData != null) {
                        attendanceDateText.setText(DateUtils.formatParsedDate(attendanceData.getAttendanceDateString(), "yyyy-MM-dd"));
                        descriptionText.setText(attendanceData.getNote());
                        clockInWrapper.setVisibility(View.VISIBLE);
                        // Times are cut to their first five characters, so "08:15:30" shows as
                        // "08:15"; the clock-in section always shows for a loaded record.
                        clockInTimeText.setText(attendanceData.getClockIn().substring(0, 5));
                        clockInPositionText.setText(attendanceData.getClockInLocationName());
                        // When the revision number is not zero, the record's note and getNoteOut
                        // are shown in place of the per-clock notes.
                        if (attendanceData.getRevisionNumber() != 0)
                            clockInDescText.setText(attendanceData.getNote());
                        else
                            clockInDescText.setText(attendanceData.getClockInNote());
                        // A type that is neither empty nor "hadir" replaces the location name with
                        // the type text and its icon; otherwise any icon left from an earlier load
                        // is removed.
                        if (!TextUtils.isEmpty(attendanceData.getClockInType()) && !"hadir".equalsIgnoreCase(attendanceData.getClockInType())) {
                            clockInPositionText.setText(attendanceData.getClockInType());
                            clockInPositionText.setCompoundDrawablesWithIntrinsicBounds(getTypeIconRes(attendanceData.getClockInType()), 0, 0, 0);
                        } else {
                            clockInPositionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                        // Picasso shows ic_no_image while loading and on failure; without a URL,
                        // the image view is not touched.
                        if (!TextUtils.isEmpty(attendanceData.getClockInPictureUrl())) {
                            clockInPictureUrl = attendanceData.getClockInPictureUrl();
                            RequestCreator requestCreator = Picasso.get().load(clockInPictureUrl);
                            requestCreator.error(R.drawable.ic_no_image);
                            requestCreator.placeholder(R.drawable.ic_no_image);
                            requestCreator.into(clockInImage, null);
                        }
                        // The clock-out section appears only when a clock-out time exists;
                        // otherwise it stays hidden from the reset.
                        if (attendanceData.getClockOut() != null) {
                            clockOutWrapper.setVisibility(View.VISIBLE);
                            clockOutTimeText.setText(attendanceData.getClockOut().substring(0, 5));
                            clockOutPositionText.setText(attendanceData.getClockOutLocationName());
                            if (attendanceData.getRevisionNumber() != 0)
                                clockOutDescText.setText(attendanceData.getNoteOut());
                            else
                                clockOutDescText.setText(attendanceData.getClockOutNote());

                            if (!TextUtils.isEmpty(attendanceData.getClockOutType()) && !"hadir".equalsIgnoreCase(attendanceData.getClockOutType())) {
                                clockOutPositionText.setText(attendanceData.getClockOutType());
                                clockOutPositionText.setCompoundDrawablesWithIntrinsicBounds(getTypeIconRes(attendanceData.getClockOutType()), 0, 0, 0);
                            } else {
                                clockOutPositionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            }
                            if (!TextUtils.isEmpty(attendanceData.getClockOutPictureUrl())) {
                                clockOutPictureUrl = attendanceData.getClockOutPictureUrl();
                                RequestCreator requestCreator = Picasso.get().load(clockOutPictureUrl);
                                requestCreator.error(R.drawable.ic_no_image);
                                requestCreator.placeholder(R.drawable.ic_no_image);
                                requestCreator.into(clockOutImage, null);
                            }
                        }
                        // The approved label needs a record that is not leave, has been revised at
                        // least once and is approved.
                        if (!attendanceData.getLeave() && attendanceData.getRevisionNumber() > 0
                                && attendanceData.getApproved()) {
                            statusText.setVisibility(View.VISIBLE);
                            statusText.setText(R.string.approved);
                        }
                    }
                }
            }
        });
    }
}
