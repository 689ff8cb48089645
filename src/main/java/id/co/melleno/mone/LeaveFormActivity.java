/*
 * Lets an employee create a leave claim, or edit one when an "id" extra is given, by choosing a
 * leave allocation, start and end dates and a reason. Every input lands in the shared requestBody
 * JSON, which submitLeave posts through LeaveApi. The chosen allocation's remaining days and
 * per-claim maximum set maxClaimDays, which limits both the end-date picker and the end-date
 * check. Each date pick or leave-type change runs validateDates, which counts the weekdays in the
 * range, checks them against the allocation and sets datesValid. updateSubmitButton then enables
 * submitting only when every condition holds. Weekends are skipped both when stepping dates
 * forward and when counting leave days.
 */
package id.co.melleno.mone;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import id.co.melleno.mone.api.model.EmployeeData;
import id.co.melleno.mone.api.model.UserProfile;

import app.util.AppUtilsKt;
import app.util.picker.DatePickerFragment;
import app.attendance.DateUtils;
import app.attendance.TextChangeListener;
import app.attendance.ui.SpinnerAdapter;
import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.LeaveApi;
import app.network.storage.DataStore;
import app.ui.dialog.ProgressDialog;
import app.LeaveFormTypesCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity listens to itself, so both date pickers report through onDateSelected and the
 * leave-type spinner reports through onItemSelected.
 */
@SuppressLint("SetTextI18n")
public class LeaveFormActivity extends AppCompatActivity
    implements DatePickerFragment.Listener, AdapterView.OnItemSelectedListener {

    /**
     * Spinner rows, with one JSON allocation per position; onItemSelected indexes this list by
     * spinner position, so it must stay aligned with leaveTypeAdapter's contents.
     */
    public final List<JsonObject> leaveTypes = new ArrayList<JsonObject>();
    public SpinnerAdapter leaveTypeAdapter;
    public ProgressDialog loadingDialog;
    public TokenManager apiClient;
    public UserProfile userProfile;
    public EmployeeData employee;
    public DatePickerFragment startPicker;
    public DatePickerFragment endPicker;
    public Spinner leaveTypeSpinner;
    public Button submitButton;
    public EditText approverInput;
    public EditText reasonInput;
    public LeaveApi leaveService;
    public TextView startDateText;
    /**
     * Either "start" or "end", set just before a picker opens so the shared onDateSelected
     * callback knows which field the pick belongs to.
     */
    public String pickerTarget;
    public TextView counterText;
    public TextView endDateText;
    /**
     * Id of the claim being edited; null or empty means a new claim is created.
     */
    public String leaveId;
    /**
     * Must be true, together with the other conditions in updateSubmitButton, before the submit
     * button can be enabled.
     */
    public boolean typesLoaded;
    public TextView reasonCountText;
    public View leaveTypeWrapper;
    /**
     * Collects approver_id, date_start, date_end, leave_allocation_id and reason. The same object
     * is sent on every submit attempt, so a retry reuses whatever it holds.
     */
    public JsonObject requestBody = new JsonObject();
    public DataStore preferenceStore;
    /**
     * The allocation whose remaining and max_claim fields drive validation; null means no
     * allocation is chosen.
     */
    public JsonObject selectedAllocation;
    /**
     * Weekdays allowed after the start date, which is the per-claim limit minus one for the start
     * day itself; 0 until an allocation with remaining days is applied.
     */
    public int maxClaimDays = 0;
    /**
     * Outcome of the last validateDates run.
     */
    public boolean datesValid = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_form);
        AppUtilsKt.setupToolbar(this, R.id.toolbar_leave_form, "Pengajuan cuti", false)
                .setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        // Without extras leaveId stays null, which TextUtils.isEmpty treats like an empty id, so
        // the form runs in create mode.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            leaveId = extras.getString("id", "");
        }

        apiClient = new TokenManager(this);
        preferenceStore = apiClient.prefs;
        leaveService = apiClient.retrofit.create(LeaveApi.class);
        loadingDialog = new ProgressDialog(this);
        approverInput = findViewById(R.id.form_leave_approver);
        reasonInput = findViewById(R.id.form_leave_reason);
        reasonCountText = findViewById(R.id.form_leave_reason_limit);
        startDateText = findViewById(R.id.form_leave_start);
        endDateText = findViewById(R.id.form_leave_end);
        counterText = findViewById(R.id.form_leave_counter);
        leaveTypeSpinner = findViewById(R.id.form_leave_type);
        leaveTypeWrapper = findViewById(R.id.form_leave_type_wrapper);
        leaveTypeSpinner.setOnItemSelectedListener(this);
        submitButton = findViewById(R.id.form_leave_submit);
        leaveTypeAdapter = new SpinnerAdapter(this);
        // leaveTypes is still empty here; this only attaches the adapter before any allocations
        // arrive.
        leaveTypeAdapter.addAll(leaveTypes);
        leaveTypeSpinner.setAdapter(leaveTypeAdapter);

        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                pickerTarget = "start";
                // The picker can still be null, for example in edit mode before any setup call,
                // and then the tap does nothing.
                if (startPicker != null) {
                    startPicker.show(getSupportFragmentManager(), "Tanggal Mulai");
                }
            }
        });

        endDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                pickerTarget = "end";
                if (endPicker != null) {
                    endPicker.show(getSupportFragmentManager(), "Tanggal Selesai");
                }
            }
        });

        // A non-empty id switches the form to edit mode, and submitLeave then calls updateClaim
        // instead of createClaim.
        if (!TextUtils.isEmpty(leaveId)) {
            submitButton.setText("Ubah cuti");
        }

        reasonInput.addTextChangedListener(new TextChangeListener() {
            @Override
            public void onTextChanged(final String text) {
                // Rechecked on every keystroke because a non-empty reason is one of the enable
                // conditions.
                updateSubmitButton();
                // Shows the typed length against 255, for example 12/255.
                reasonCountText.setText(text.length() + "/255");
            }
        });

        // Starts disabled; only updateSubmitButton turns it back on.
        submitButton.setEnabled(false);
        userProfile = preferenceStore.read("user_profile", UserProfile.class);
        // The form cannot work without the stored profile and its employee, so it closes at once
        // if either is missing.
        if (userProfile == null) {
            finish();
            return;
        }

        employee = userProfile.getEmployee();
        if (employee == null) {
            finish();
            return;
        }

        loadingDialog.showWithMessage("Memuat data...");
        final String employeeId = employee.getId();
        // Both the supervisor object and its id must exist; otherwise the approver field stays
        // blank and approver_id is left out of the request.
        if (employee.getSupervisor() != null && employee.getSupervisorId() != null) {
            approverInput.setText(employee.getSupervisor().getName());
            requestBody.addProperty("approver_id", employee.getSupervisorId());
        }

        final HashMap<String, String> map = new HashMap<>();
        final Calendar now = Calendar.getInstance();
        // The filter asks for this employee's allocations in the current calendar year whose
        // remaining count is above zero, and the response goes to LeaveFormTypesCallback together
        // with leaveId.
        map.put("filters", "[[\"attendance_user_id\",\"" + employeeId + "\"],[\"AND\"],[\"year\"," + now.get(Calendar.YEAR) + "],[\"AND\"],[\"remaining\",\">\",0]]");
        map.put("sort", "priority");
        leaveService.getAllocations(map).enqueue(new LeaveFormTypesCallback(this, leaveId));

        // In create mode both pickers open on today; in edit mode they are not created here.
        if (TextUtils.isEmpty(leaveId)) {
            final Calendar currentTime = Calendar.getInstance();
            setupStartPicker(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DAY_OF_MONTH));
            setupEndPicker(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * Steps forward daysToAdd weekdays from a dd/MM/yyyy date and returns the result in the same
     * format. Each step adds one day; landing on Saturday jumps two more days to Monday, and
     * landing on Sunday jumps one more. For example, a Friday with 1 gives the next Monday, and a
     * Thursday with 2 gives Friday and then Monday. With 0 or less the date comes back unchanged,
     * and if parsing fails the count starts from the current moment.
     */
    public static String addWorkingDays(String date, int daysToAdd) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date parsedDate=null;
        Calendar cal = Calendar.getInstance();
        try{
            parsedDate = sdf.parse(date);
            cal.setTime(parsedDate);
        }catch(ParseException e){
            e.printStackTrace();
        }

        for (int i = 0; i < daysToAdd; i++) {
            // add one day to date
            cal.add(Calendar.DATE, 1);

            // skip past saturday and sunday
            Log.d("TEST", "BEFORE CHECKING: " + cal.getTime().toString());
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                cal.add(Calendar.DATE, 2);
            } else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                cal.add(Calendar.DATE, 1);
            }
            Log.d("TEST", "AFTER UPDATING: " + cal.getTime().toString());
        }

        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(cal.getTimeInMillis()));
    }

    /**
     * Checks the chosen range and refreshes the counter text and submit state. It starts out valid
     * and sets datesValid to false on the first rule that fails: a missing or unparsable date, a
     * start after the end, an end beyond maxClaimDays weekdays after the start, or a weekday count
     * above the allocation's remaining days, below 1 or above max_claim.
     */
    public final void validateDates() {
        datesValid = true;

        Date start = null;
        Date end = null;

        if (requestBody.has("date_start")) {
            try {
                // A parse failure is swallowed and leaves the date null, which the check below
                // treats as not chosen.
                start = DateUtils.parseDate(requestBody.get("date_start").getAsString(), "yyyy-MM-dd");
            } catch (Exception ignored) {
            }
        }

        if (requestBody.has("date_end")) {
            try {
                end = DateUtils.parseDate(requestBody.get("date_end").getAsString(), "yyyy-MM-dd");
            } catch (Exception ignored) {
            }
        }

        if (start == null || end == null) {
            datesValid = false;
            updateSubmitButton();
            return;
        }

        // A same-day range passes; only an end strictly before the start is refused.
        if (start.getTime() > end.getTime()) {
            datesValid = false;
            updateSubmitButton();
            counterText.setText("Tanggal berakhir cuti harus lebih dari tanggal mulai cuti");
            counterText.setTextColor(ContextCompat.getColor(this, R.color.danger));
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Calendar c = Calendar.getInstance();
        // Latest allowed end date, maxClaimDays weekdays after the start. For example,
        // maxClaimDays 2 with a Monday start gives Wednesday.
        String todayWithAddedDays = addWorkingDays(sdf.format(new Date(start.getTime())), maxClaimDays);
        Date todayWithAddedDaysFormat = null;
        try {
            todayWithAddedDaysFormat = sdf.parse(todayWithAddedDays);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // If the limit could not be parsed, this check is skipped and the counter colour is left
        // as it was.
        if (todayWithAddedDaysFormat != null) {
            if (end.getTime() > todayWithAddedDaysFormat.getTime()) {
                datesValid = false;
                updateSubmitButton();
                counterText.setText("Tanggal berakhir cuti melebihi limit");
                counterText.setTextColor(ContextCompat.getColor(this, R.color.danger));
                return;
            } else {
                counterText.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
        }

        // count leave days
        try {
            final long dateDiff = end.getTime() - start.getTime();
            final long oneDayInMs = 1000 * 60 * 60 * 24;
            // Inclusive day count: Monday to Friday differs by four days, and adding one day
            // before dividing gives 5.
            long dateDiffInDays = (dateDiff + oneDayInMs) / oneDayInMs; // +oneDayInMs for adding today

            // Remove saturday and sunday from count
            for (long i = 0, days = dateDiffInDays; i < days; i++) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(start);
                calendar.add(Calendar.DAY_OF_YEAR, (int) i);
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) {
                    dateDiffInDays--;
                }
            }

            if (selectedAllocation != null) {
                // Reapplying the allocation refreshes maxClaimDays and resets the counter text to
                // the remaining-days message, which the success branch below then extends.
                applyLeaveAllocation(selectedAllocation);
                // A missing field throws here; the catch below logs it and skips the remaining
                // checks.
                final long remaining = selectedAllocation.get("remaining").getAsLong();
                final long maxClaim = selectedAllocation.get("max_claim").getAsLong();
                final String typeLabel = selectedAllocation.get("name").getAsString();

                if (remaining < dateDiffInDays) {
                    datesValid = false;
                    updateSubmitButton();
                    AppUtilsKt.showAlert(this, "Kesalahan", typeLabel + " kamu tidak mencukupi, saat ini tersisa " + remaining + " hari");
                } else if (dateDiffInDays < 1) {
                    datesValid = false;
                    updateSubmitButton();
                    AppUtilsKt.showAlert(this, "Kesalahan", "Pastikan kamu tidak memilih hari sabtu atau minggu");
                } else if (dateDiffInDays > maxClaim) {
                    datesValid = false;
                    updateSubmitButton();
                    AppUtilsKt.showAlert(this, "Kesalahan", "Maksimal klaim " + typeLabel + " adalah " + maxClaim + " hari dalam sekali pengajuan");
                } else {
                    // Appends to the message just set by applyLeaveAllocation, so the count does
                    // not pile up across runs.
                    String counterMessage = counterText.getText().toString();
                    counterMessage += " Jumlah cuti yang akan diambil " + dateDiffInDays + " hari";
                    counterText.setText(counterMessage);
                }
            }
        } catch (Exception ex) {
            Log.e("HTTP_LEAVE", "dateValidation: " + ex.getLocalizedMessage());
        }

        // Reached after the alerts above as well, which have already set datesValid to false.
        updateSubmitButton();

    }

    /**
     * Weekend dates for 60 weeks from this week (120 entries), at the current time of day.
     * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so saturdayCal lands on this week's
     * Saturday and sundayCal on the Sunday after. Example: on Wednesday (4) the offsets are
     * 7 - 4 = 3 and 1 - 4 + 7 = 4.
     */
    public final Calendar[] buildDisabledDates() {
        ArrayList<Calendar> dates = new ArrayList<Calendar>();
        // i steps by 7, so the loop runs 60 times. On a Sunday (1) the offsets are 6 and 7, so
        // that Sunday itself is left out; on a Saturday the Saturday offset is 0, so today is
        // included.
        for (int i = 0; i < 60 * 7; i += 7) {
            Calendar sundayCal = Calendar.getInstance();
            sundayCal.add(Calendar.DATE, -sundayCal.get(Calendar.DAY_OF_WEEK) + Calendar.SUNDAY + i + 7);
            Calendar saturdayCal = Calendar.getInstance();
            saturdayCal.add(Calendar.DATE, -saturdayCal.get(Calendar.DAY_OF_WEEK) + Calendar.SATURDAY + i);
            dates.add(saturdayCal);
            dates.add(sundayCal);
        }
        return dates.toArray(new Calendar[dates.size()]);
    }

    /**
     * Requires a non-empty reason, stores it in requestBody and posts the body. It creates a claim
     * when leaveId is empty and updates that claim otherwise.
     */
    public void submitLeave() {
        final String reason = reasonInput.getText().toString();
        if (TextUtils.isEmpty(reason)) {
            AppUtilsKt.showAlert(this, "Kesalahan", "Alasan cuti wajib diisi");
            return;
        }

        loadingDialog.showWithMessage("Mengirim data...");
        requestBody.addProperty("reason", reason);
        Call<JsonObject> httpRequest = null;
        if (TextUtils.isEmpty(leaveId)) {
            httpRequest = leaveService.createClaim(requestBody);
        } else {
            httpRequest = leaveService.updateClaim(leaveId, requestBody);
        }

        httpRequest.enqueue(new ApiCallback<JsonObject>() {
            @Override
            public void handleResult(final Response<JsonObject> response, final Throwable throwable) {
                loadingDialog.dismiss();
                if (networkError) {
                    // On networkError the user can resend, which reruns submitLeave and reads the
                    // reason from the field again.
                    AppUtilsKt.showAlertDialog(
                        LeaveFormActivity.this,
                        "Gagal",
                        "Tidak dapat terhubung ke server",
                        "Kirim ulang",
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                                submitLeave();
                            }
                        },
                        null);
                    return;
                }

                if (response != null && !response.isSuccessful()) {
                    // Stays empty if the error body is absent, is not JSON or has no message
                    // field, because any failure there is ignored.
                    String message = "";

                    if (response.errorBody() != null) {
                        try {
                            final Gson gson = new Gson();
                            final JsonObject error = gson.fromJson(response.errorBody().string(), JsonObject.class);
                            if (error != null) {
                                message = error.get("message").getAsString();
                            }
                        } catch (final Exception ignored) {
                        }
                    }

                    // Code 409 gets its own text about overlapping earlier claims; every other
                    // failing code is shown with its number.
                    if (response.code() == 409) {
                        AppUtilsKt.showAlert(
                                LeaveFormActivity.this,
                                "Kesalahan",
                                "Pengajuan cuti gagal. Pastikan tanggal cuti yang kamu ajukan tidak duplikat dengan pengajuan sebelumnya. (CONFLICT: " + message + ")"
                        );
                    } else {
                        AppUtilsKt.showAlert(
                                LeaveFormActivity.this,
                                "Kesalahan",
                                "Pengajuan cuti gagal. mohon periksa kembali data pengajuan. ERR" + response.code() + ": " + message
                        );
                    }

                    return;
                }

                // Reaching this point returns result code 111 to the opening screen and closes the
                // form.
                setResult(111);
                finish();
            }
        });
    }

    /**
     * Stores the chosen allocation and sets maxClaimDays to the smaller of remaining and max_claim
     * minus one for the start day, or to 0 when remaining is not positive. For example, remaining
     * 5 and max_claim 3 give 2, so a Monday start may end no later than Wednesday. If a field is
     * missing, the exception is swallowed and the earlier maxClaimDays and counter text stay.
     * Passing null clears the selection, and the submit state is refreshed either way.
     */
    public void applyLeaveAllocation(final JsonObject data) {
        selectedAllocation = data;
        if (selectedAllocation != null) {
            try {
                final String typeLabel = selectedAllocation.get("name").getAsString();
                final long remaining = selectedAllocation.get("remaining").getAsLong();
                final long maxClaim = selectedAllocation.get("max_claim").getAsLong();

                if (remaining > 0) {
                    if (remaining >= maxClaim) {
                        maxClaimDays = (int) maxClaim - 1;
                    } else {
                        maxClaimDays = (int)remaining - 1;
                    }
                } else {
                    maxClaimDays = 0;
                }

                counterText.setText(typeLabel + " tersisa " + remaining + " hari, jumlah maksimal sekali klaim adalah " + maxClaim + " hari.");
            } catch (final Exception ignored) {
            }
        }

        updateSubmitButton();
    }

    /**
     * Builds the start picker opened on the given date. The earliest selectable day is the next
     * weekday after today, the latest is one year after that, and buildDisabledDates greys out
     * weekends. Any exception is swallowed.
     */
    public void setupStartPicker(final int year, final int month, final int day) {
        try {
            startPicker = DatePickerFragment.create(this, year, month, day);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Calendar c = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            // For example, run on a Friday the minimum is the following Monday, and on a Monday it
            // is Tuesday.
            String todayWithAddedDays = addWorkingDays(sdf.format(c.getTime()), 1);
            Date todayWithAddedDaysFormat = sdf.parse(todayWithAddedDays);
            c2.setTime(todayWithAddedDaysFormat);

            startPicker.setMinDate(c2);
            c2.add(Calendar.YEAR, 1);
            startPicker.setMaxDate(c2);
            startPicker.setDisabledDates(buildDisabledDates());
            startPicker.setHighlightColor(getResources().getColor(R.color.gold));
        } catch (final Exception ignored) {
        }
    }

    /**
     * Builds the end picker opened on the given date. When a start date is shown, the range runs
     * from that date to maxClaimDays weekdays after it. Otherwise it runs from the next weekday
     * after today to maxClaimDays weekdays after that day. Weekends are disabled as in the start
     * picker.
     */
    public void setupEndPicker(final int year, final int month, final int day) {
        try {
            endPicker = DatePickerFragment.create(this, year, month, day);
            endPicker.setHighlightColor(getResources().getColor(R.color.gold));
            Calendar c = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            if (!TextUtils.isEmpty(startDateText.getText().toString())) {
                String startDate = startDateText.getText().toString();
                // The field holds d/M/yyyy without zero padding, as onDateSelected writes it; this
                // pattern still parses it because numeric fields accept fewer digits when parsing.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                String todayWithAddedDays = addWorkingDays(startDate, maxClaimDays);
                try {
                    c.setTime(sdf.parse(startDate));
                    c2.setTime(sdf.parse(todayWithAddedDays));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String nextWorkingDay = addWorkingDays(sdf.format(Calendar.getInstance().getTime()), 1);
                Date todayWithAddedDaysFormat = sdf.parse(nextWorkingDay);
                c.setTime(todayWithAddedDaysFormat);
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String todayWithAddedDays = addWorkingDays(sdf2.format(todayWithAddedDaysFormat), maxClaimDays);
                Date todayWithAddedDaysFormat2 = sdf2.parse(todayWithAddedDays);
                c2.setTime(todayWithAddedDaysFormat2);
            }

            endPicker.setMinDate(c);
            endPicker.setMaxDate(c2);
            endPicker.setDisabledDates(buildDisabledDates());
        } catch (final Exception ignored) {
        }
    }

    /**
     * Enabled only when an allocation is chosen, the last validation passed, both dates are in
     * requestBody, the reason is non-empty and typesLoaded is true; any single failure disables
     * it.
     */
    public void updateSubmitButton() {
        submitButton.setEnabled(
            selectedAllocation != null &&
            datesValid &&
            requestBody.has("date_start") &&
            requestBody.has("date_end") &&
            (reasonInput.getText().toString().length() >= 1 && typesLoaded));
    }

    @Override
    public void onDateSelected(final int year, final int month, final int day) {
        final Calendar selected = Calendar.getInstance();
        // set keeps the current time of day; only the date part reaches the request.
        selected.set(year, month, day);
        // request body dates are sent as yyyy-MM-dd
        final String selectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(selected.getTime());

        // Any target other than "start" is treated as the end date. Choosing a start rebuilds the
        // end picker so its range follows the new start, while an earlier end date stays in
        // requestBody and is rechecked by validateDates.
        if ("start".equals(pickerTarget)) {
            startDateText.setText(day + "/" + (month + 1) + "/" + year);
            requestBody.addProperty("date_start", selectedDate);
            setupEndPicker(year, month, day);
        } else {
            endDateText.setText(day + "/" + (month + 1) + "/" + year);
            requestBody.addProperty("date_end", selectedDate);
        }

        validateDates();
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Selections are ignored while the spinner is not visible.
        if (leaveTypeSpinner.getVisibility() != View.VISIBLE) {
            return;
        }

        final JsonObject item = leaveTypes.get(position);
        // A row with a nested leave object is applied twice: first the row itself, then the nested
        // object, which replaces it as selectedAllocation and supplies leave_allocation_id. If the
        // nested lookup throws, the row stays selected and no id is added.
        if (item.has("leave")) {
            applyLeaveAllocation(item);

            try {
                final JsonObject leave = item.get("leave").getAsJsonObject();
                applyLeaveAllocation(leave);

                final String allocationId = leave.get("id").getAsString();
                requestBody.addProperty("leave_allocation_id", allocationId);
            } catch (final Exception ignored) {
            }
        } else if (requestBody.has("leave_allocation_id")) {
            requestBody.remove("leave_allocation_id");
            applyLeaveAllocation(null);
        }
        // The end picker is rebuilt because maxClaimDays may have changed; its bounds come from
        // the start field instead of today whenever a start is shown.
        final Calendar currentTime = Calendar.getInstance();
        setupEndPicker(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DAY_OF_MONTH));
        validateDates();
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

}
