/*
 * Fills the employee's work details once in onCreate from the cached user profile: email, code,
 * join date, designation, supervisor and shift. The join date is rebuilt from a dash-separated
 * string into day, month name and year. The shift is shown as its name with a length in hours,
 * plus start and end times without a ":00" seconds part. Nothing reloads after creation.
 */
package id.co.melleno.mone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.attendance.DateUtils;
import app.network.TokenManager;
import app.network.storage.DataStore;
import app.util.AppUtilsKt;

import id.co.melleno.mone.api.model.EmployeeData;
import id.co.melleno.mone.api.model.Shift;
import id.co.melleno.mone.api.model.UserProfile;

public class InfoPersonalWorkActivity extends AppCompatActivity {
    public DataStore session;

    public TextView
            emailText,
            designationText,
            codeText,
            supervisorText,
            joinDateText,
            shiftNameText,
            shiftStartText,
            shiftEndText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_personal_work);


        AppUtilsKt.setupToolbar(this, R.id.toolbar_info_personal_work, "Informasi pekerjaan", false)
                .setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        TokenManager apiManager = new TokenManager(this);
        session = apiManager.prefs;
        emailText = findViewById(R.id.info_personal_email);
        designationText = findViewById(R.id.info_personal_designation);
        codeText = findViewById(R.id.info_personal_code);
        supervisorText = findViewById(R.id.info_personal_supervisor);
        joinDateText = findViewById(R.id.info_personal_join_date);
        shiftNameText = findViewById(R.id.info_personal_shift_name);
        shiftStartText = findViewById(R.id.info_personal_shift_time_start);
        shiftEndText = findViewById(R.id.info_personal_shift_time_end);


        UserProfile profile = session.read("user_profile", UserProfile.class);
        // The views are already bound at this point, but finishing and returning leaves them
        // unfilled.
        if (profile == null || profile.getEmployee() == null) {
            this.finish();
            return;
        }

        EmployeeData employee = profile.getEmployee();

        // Stays empty if any step of the parsing below throws, so the join date field then shows
        // nothing.
        String joinDate = "";
        try {
            // The date is split on "-" as year, month and day. For example "2019-03-07" gives
            // "2019", "3" and "7", month index 2, and "7 " + monthNames[2] + " 2019".
            String[] dateParts = TextUtils.split(employee.getJoinDate(), "-");
            String yearString = dateParts[0];
            // Dropping one leading zero only changes how the day is displayed ("07" becomes "7");
            // parseInt would read the month either way, and "10" or "12" are left unchanged.
            String monthString = dateParts[1].replaceAll("^0", "");
            String dateString = dateParts[2].replaceAll("^0", "");

            // A month of 0 or above the array length gives an invalid index. A date with fewer
            // than three parts throws on the array access. Both are caught and leave joinDate
            // empty.
            int monthIndex = Integer.parseInt(monthString) - 1;
            String monthName = DateUtils.monthNames[monthIndex];

            joinDate = dateString + " " + monthName + " " + yearString;
        } catch (Exception e) {
            ;
        }

        emailText.setText(employee.getEmail());
        codeText.setText(employee.getCode());
        joinDateText.setText(joinDate);

        // Designation and supervisor are optional; when they are null their text views keep the
        // layout's text.
        if (employee.getDesignation() != null) {
            designationText.setText(employee.getDesignation().getName());
        }

        if (employee.getSupervisor() != null) {
            supervisorText.setText(employee.getSupervisor().getName());
        }

        // Any exception in the shift block skips the rest of it, so a null start time also leaves
        // the end time unset.
        try {
            Shift myShift = profile.getShift();
            if (myShift != null) {
                String shiftNameString = "";
                if (!TextUtils.isEmpty(myShift.getName())) {
                    shiftNameString = myShift.getName();
                }

                // The hours suffix is added only above 60 seconds. For example 28800 seconds gives
                // " (8 jam)".
                if (myShift.getTotalSeconds() != null && myShift.getTotalSeconds() > 60) {
                    shiftNameString += " (" + myShift.getTotalSeconds() / 60 / 60 + " jam)";
                }

                shiftNameText.setText(shiftNameString);
                // The pattern removes the seconds only when they are exactly "00", so "08:00:00"
                // shows as "08:00" while "08:00:30" is shown as is.
                shiftStartText.setText(myShift.getShiftStart().replaceAll("^([\\d]{2}:[\\d]{2}):00$", "$1"));
                shiftEndText.setText(myShift.getShiftEnd().replaceAll("^([\\d]{2}:[\\d]{2}):00$", "$1"));
            }
        } catch (Exception e) {
            ;
        }
    }
}
