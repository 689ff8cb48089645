/*
 * Shows one employee's profile, identified by the "id" string extra, and closes at once if the
 * extras or that id are missing. onCreate fills the fields with placeholders, shows a loading
 * dialog and requests the user through ProfileRepository. The request's callback is a
 * UserProfileCallback wrapping a TeamDetailCallback built on this activity. showProfile takes a
 * UserProfile, fills the views, loads the avatar and wires the email and phone rows to mailto and
 * tel intents. An app bar offset listener shows employeeName as the collapsed toolbar title, so
 * that title stays blank until showProfile has set the name.
 */
package id.co.melleno.mone;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtilsKt;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import id.co.melleno.mone.api.model.EmployeeData;
import id.co.melleno.mone.api.model.UserProfile;

import app.TeamDetailCallback;
import app.network.TokenManager;
import app.network.api.ProfileRepository;
import app.network.api.UserProfileCallback;
import app.attendance.DateUtils;
import app.ui.dialog.ProgressDialog;

public class TeamDetailActivity extends AppCompatActivity {
    public TokenManager apiClient;

    /**
     * Set only by showProfile; the offset listener reads it to title the collapsed toolbar.
     */
    public String employeeName;
    public String employeeId;

    public ProgressDialog loadingDialog;
    public ProfileRepository profileRepository;

    public TextView phoneText;
    public View phoneWrapper;
    public TextView emailText;
    public View emailWrapper;
    public TextView nameText;
    public TextView designationText;
    public TextView bioText;
    public TextView joinDateText;
    public TextView birthDateText;
    public ImageView avatarImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_detail);

        AppUtilsKt.setupToolbar(this,R.id.team_detail_toolbar,"", true).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle extras = getIntent().getExtras();

        // Missing extras or a blank id end the activity before any view lookup or request, so the
        // rest of onCreate can rely on a non-empty employeeId.
        if(extras == null) {
            finish();
            return;
        }

        employeeId = extras.getString("id","");

        if(TextUtils.isEmpty(employeeId)) {
            finish();
            return;
        }

        loadingDialog = new ProgressDialog(this);

        apiClient = new TokenManager(this);
        profileRepository = new ProfileRepository(apiClient);

        phoneText = findViewById(R.id.team_detail_user_phone);
        phoneWrapper = findViewById(R.id.team_detail_user_phone_wrapper);
        emailText = findViewById(R.id.team_detail_user_email);
        emailWrapper = findViewById(R.id.team_detail_user_email_wrapper);
        nameText = findViewById(R.id.team_detail_user_name);
        designationText = findViewById(R.id.team_detail_user_designation);
        bioText = findViewById(R.id.team_detail_user_bio);
        joinDateText = findViewById(R.id.team_detail_user_join_date);
        birthDateText = findViewById(R.id.team_detail_user_birth_date);

        // Placeholders stay in any field that showProfile does not later fill, including when a
        // date fails to parse.
        phoneText.setText("...");
        nameText.setText("...");
        designationText.setText("...");
        emailText.setText("...");
        joinDateText.setText("...");
        birthDateText.setText("...");
        bioText.setText("");

        avatarImage = findViewById(R.id.team_detail_avatar_image);

        // The showing check keeps a second request from starting while the loading dialog is up.
        if(!loadingDialog.isShowing()){
            loadingDialog.showWithMessage("Memuat data...");
            TeamDetailCallback callback = new TeamDetailCallback(this);
            profileRepository.profileApi.getUser(employeeId).enqueue(new UserProfileCallback(profileRepository, callback, employeeId, false));
        }

        final ActionBar actionBar = getSupportActionBar();

        if(actionBar != null)
            actionBar.setElevation(0);

        final AppBarLayout appBarLayout = findViewById(R.id.app_bar_team_detail);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Starting at -1 means the first callback is handled for any real offset; repeats of
            // the same offset are skipped.
            public int lastOffset = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if(actionBar != null && lastOffset != verticalOffset) {
                        // The bar is fully collapsed when the offset equals minus the total scroll
                        // range. With a range of 300, an offset of -300 shows the name and 0
                        // clears it, while offsets in between leave the title unchanged. The
                        // custom view is cast to TextView.
                        if((appBarLayout.getTotalScrollRange() * (-1)) == verticalOffset) {

                            if(!TextUtils.isEmpty(employeeName))
                                ((TextView) actionBar.getCustomView()).setText(employeeName);

                        } else if(verticalOffset == 0){
                            ((TextView) actionBar.getCustomView()).setText("");
                        }
                    }
                }
                // Updated on every API level, even where the Lollipop check skips the title
                // change.
                lastOffset = verticalOffset;
            }
        });
    }

    /**
     * A null employee closes the screen. Each step sits inside try blocks, so an exception leaves
     * the fields set so far and the rest as placeholders.
     */
    public void showProfile(UserProfile userProfile) {
        try {

            final EmployeeData employee = userProfile.getEmployee();

            if(employee == null) {
                finish();
                return;
            }

            employeeName = employee.getName();
            nameText.setText(employee.getName());
            phoneText.setText(employee.getPhoneNumber());
            emailText.setText(employee.getEmail());

            // Produces "Designation @ Branch" only when the main branch has a non-empty name;
            // without a designation, the field keeps its placeholder.
            if (employee.getDesignation() != null) {
                String designationString = employee.getDesignation().getName();

                if(employee.getMainBranch() != null &&
                        !TextUtils.isEmpty(employee.getMainBranch().getName())) {
                    designationString += " @ " + employee.getMainBranch().getName();
                }

                designationText.setText(designationString);
            }

            String joinDateString = employee.getJoinDate();

            if(!TextUtils.isEmpty(joinDateString)) {
                try {
                    String[] joinDateParts = joinDateString.split("-");
                    // The second dash-separated part is the month: "03" loses its leading zero,
                    // becomes 3, and picks shortMonthNames[2], followed by the first part as the
                    // year.
                    joinDateString = "Bergabung " + DateUtils.shortMonthNames[Integer.parseInt(joinDateParts[1].replaceAll("^0", "")) - 1] + " " + joinDateParts[0];

                    joinDateText.setText(joinDateString);
                }
                catch (Exception e){}
            }

            try {
                String birthDateString = employee.getBirthDate();

                if (!TextUtils.isEmpty(birthDateString)) {
                    try {
                        String[] birthDateParts = birthDateString.split("-");
                        // Builds day and full month name with no year: parts "07" for the day and
                        // "11" for the month give "7 " plus monthNames[10].
                        birthDateString = DateUtils.monthNames[Integer.parseInt(birthDateParts[1].replaceAll("^0", "")) - 1];
                        birthDateString = birthDateParts[2].replaceAll("^0", "") + " " + birthDateString;

                        birthDateText.setText(birthDateString);
                    }
                    catch (Exception e){}
                }

                if (!TextUtils.isEmpty(employee.getBio())) {
                    bioText.setText(employee.getBio());
                }

                // ic_person is used while loading and on failure; with no photo URL the image view
                // keeps its layout content.
                if (!TextUtils.isEmpty(employee.getPhotoUrl())) {
                    RequestCreator requestCreator = Picasso.get()
                            .load(employee.getPhotoUrl());

                        requestCreator.placeholder(R.drawable.ic_person);
                        requestCreator.error(R.drawable.ic_person);

                    requestCreator.into(avatarImage, null);
                }

                // Captures employee; a tap does nothing when the email is empty, and any exception
                // from starting the mail activity is ignored.
                emailWrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                        if(!TextUtils.isEmpty(employee.getEmail())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("mailto:"+employee.getEmail()));
                            startActivity(intent);
                        }
                        }catch(Exception ex){}
                    }
                });

                // ACTION_VIEW with a tel: URI hands the number to a dialer rather than placing the
                // call.
                phoneWrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            if(!TextUtils.isEmpty(employee.getPhoneNumber())) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("tel:"+employee.getPhoneNumber()));
                                startActivity(intent);
                            }
                        }catch(Exception ex){}
                    }
                });
            }
            catch (Exception e) {
            }

        }
        catch (Exception e) {
        }
    }
}
