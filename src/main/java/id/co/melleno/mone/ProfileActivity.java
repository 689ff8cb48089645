/*
 * Shows the signed-in user's profile. It reads the profile from the local "user_profile" entry,
 * or, when that is absent or a refresh is forced, fetches it through ProfileRepository and caches
 * the result. forceRefresh is shared state: swipe-to-refresh and a result of 1 for request code 0
 * set it, and only a successful fetch clears it. Rows open the personal info, security and
 * notification screens, and logout asks for confirmation in a dialog that cannot be cancelled.
 * onResume counts unread notifications stored for the current username and shows a badge capped at
 * "9+".
 */
package id.co.melleno.mone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import androidx.appcompat.app.AppCompatActivity;

import app.LogoutClickListener;
import app.ProfileDialogDismissListener;
import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.AttachmentApi;
import app.network.api.ProfileRepository;
import app.network.storage.DataStore;
import app.network.storage.TokenStore;
import app.ui.dialog.ProgressDialog;
import app.util.AppUtilsKt;

import id.co.melleno.mone.api.model.EmployeeData;
import id.co.melleno.mone.api.model.NotificationObject;
import id.co.melleno.mone.api.model.UserProfile;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import retrofit2.Response;

@SuppressLint({"InflateParams","SetTextI18n"})
public class ProfileActivity extends AppCompatActivity {

    public static final int defaultCode = 0;

    public ImageView avatarImage;
    public ProgressDialog progressDialog;
    public SwipeRefreshLayout refreshLayout;

    public TextView notifBadge;
    public TextView nameText;
    public TextView designationText;
    public TextView nikText;
    public TextView companyText;
    public TextView bioText;

    public UserProfile profile;
    public ProfileRepository profileRepository;

    public String username;
    public DataStore storage;
    public TokenStore tokenStore;
    public TokenManager apiClient;

    // While true, loadProfile ignores the cached profile. A failed fetch leaves it true, so the
    // next load tries the network again.
    public boolean forceRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        AppUtilsKt.setupToolbar(this, R.id.toolbar_profile, "Profil Saya", true)
                .setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        refreshLayout = findViewById(R.id.profile_refresh);
        // The swipe spinner is stopped at once; progressDialog shows progress for the fetch
        // instead.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // update profile
                refreshLayout.setRefreshing(false);
                forceRefresh = true;
                loadProfile();
            }
        });

        final View incompleteBadge = findViewById(R.id.profile_incomplete_badge);
        View editField = findViewById(R.id.profile_edit);
        editField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileActivity.this, PersonalInfoActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        avatarImage = findViewById(R.id.profile_avatar);

        View securityField = findViewById(R.id.profile_security);
        securityField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileActivity.this, SecurityActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        View notifField = findViewById(R.id.profile_notif);
        notifField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        View logoutButton = findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // show dialog
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_logout, null);
                AlertDialog dialog = new AlertDialog.Builder(ProfileActivity.this).create();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setCancelable(false);
                // The dialog has 16 pixels of spacing on the left and right and none above or
                // below.
                dialog.setView(dialogView, 16, 0, 16, 0);
                dialog.show();

                // set listeners...
                dialogView.findViewById(R.id.logout_confirm_cancel).setOnClickListener(new ProfileDialogDismissListener(ProfileActivity.this, dialog));
                dialogView.findViewById(R.id.logout_confirm_ok).setOnClickListener(new LogoutClickListener(ProfileActivity.this));
            }
        });

        // set view texts
        nameText = findViewById(R.id.profile_name);
        designationText = findViewById(R.id.profile_designation);
        nikText = findViewById(R.id.profile_nik);
        companyText = findViewById(R.id.profile_company);
        bioText = findViewById(R.id.profile_bio);

        // setup
        TextView appVersionText = findViewById(R.id.app_version);
        appVersionText.setText("v1.0.57");

        // prepare
        progressDialog = new ProgressDialog(this);

        // create api client
        apiClient = new TokenManager(this);
        // The token store and the DataStore used for the profile cache come from the same
        // TokenManager instance.
        tokenStore = apiClient.session;
        storage = apiClient.prefs;

        AttachmentApi apiService = apiClient.retrofit.create(AttachmentApi.class);
        profileRepository = new ProfileRepository(apiClient);

        // check username...
        username = storage.prefs.getString("username", "xxx");

        // assign profile
        loadProfile();

        incompleteBadge.setVisibility(View.GONE);
    }

    // The early return keeps a second load from starting while a fetch still holds the progress
    // dialog, for example a swipe during a fetch. The texts are reset to "..." before loading, so
    // if the load fails they keep showing placeholders.
    public void loadProfile() {
        if (progressDialog.isShowing()) {
            return;
        }

        // reset view
        bioText.setText("...");
        companyText.setText("...");
        nameText.setText("...");
        designationText.setText("...");
        nikText.setText("...");

        // reset
        profile = null;

        // load profile...
        try {
            // A read exception is swallowed, so an unreadable cache entry acts like an empty one
            // and leads to a network fetch.
            profile = storage.read("user_profile", UserProfile.class);
        } catch (Exception ignored) {}

        if (profile != null && !forceRefresh) {
            showProfile(profile);
            return ;
        }

        progressDialog.show();
        profileRepository.fetchProfile(new ApiCallback<UserProfile>() {
            @Override
            public void handleResult(Response<UserProfile> response, Throwable err) {
                progressDialog.dismiss();

                // networkError and failed are inherited from ApiCallback. A network error shows
                // the client's error dialog. Any other failure, or a null body, returns without
                // caching and leaves forceRefresh set.
                if (networkError) {
                    // show error....
                    apiClient.showErrorDialog();
                    return;
                }

                // set profile...
                profile = failed ? null : response.body();

                if (failed || profile == null) {
                    return;
                }

                // reset..
                forceRefresh = false;

                // save to local storage
                storage.put("user_profile", profile);
                storage.flush();

                // assign
                Log.i("HTTP_PROFILE", "done: " + profile.getAvatar());
                showProfile(profile);
            }
        });
    }

    // Everything sits in one try block, so a null employee, branch or designation throws and stops
    // the remaining assignments. Name and avatar are set first, so they still show. The avatar is
    // requested only for a non-empty URL, with the launcher icon used as both placeholder and
    // error image.
    public final void showProfile(UserProfile baseProfile) {
        try {
            // assign...
            nameText.setText(baseProfile.getFullName());

            if (!TextUtils.isEmpty(baseProfile.getAvatar())) {
                RequestCreator request = Picasso.get().load(baseProfile.getAvatar());
                request.noFade();
                request.error(R.mipmap.ic_launcher_round);
                request.placeholder(R.mipmap.ic_launcher_round);
                request.into(avatarImage, null);
            }

            EmployeeData employee = baseProfile.getEmployee();
            bioText.setText(employee.getBio());
            nikText.setText(employee.getCode());
            companyText.setText(employee.getMainBranch().getName());
            designationText.setText(employee.getDesignation().getName());
        } catch (Exception ignored) {}

        // The dialog is dismissed here as well when it is still showing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both PersonalInfoActivity and SecurityActivity start with request code 0, so a result of
        // 1 from either shows this message and forces a reload.
        if (requestCode == 0) {
            if (resultCode == 1) {

                // success
                // set snack bar...
                @SuppressLint("InflateParams") View layout = getLayoutInflater().inflate(R.layout.simple_snackbar, null);
                TextView textView = layout.findViewById(R.id.snackbar_text);
                textView.setText("Data pribadi berhasil diperbarui.");

                // show snack bar
                Snackbar snackbar = Snackbar.make(this, refreshLayout, "", Snackbar.LENGTH_LONG);
                Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
                // Zero padding and a transparent background leave only the inflated layout visible
                // in the snackbar.
                snackbarLayout.setPadding(0, 0, 0, 0);
                snackbarLayout.addView(layout, 0);
                snackbarLayout.setBackgroundResource(android.R.color.transparent);
                snackbar.show();

                // update profile
                forceRefresh = true;
                loadProfile();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // get notification...
            if (notifBadge == null) {
                // The badge view is looked up only once and reused on later resumes.
                notifBadge = findViewById(R.id.profile_nitif_box);
            }

            // hide...
            notifBadge.setVisibility(View.GONE);

            // get notif
            DataStore store = new DataStore(this, "secure_data");
            // Notifications are read from a separate "secure_data" store under a per-user key, for
            // example "notification_xxx" when no username is stored.
            NotificationObject notifications = store.read("notification_" + username, NotificationObject.class);
            int total = 0;

            if (notifications != null && notifications.items != null && notifications.items.size() > 0) {
                for (NotificationObject item : notifications.items) {
                    if (!item.read) {
                        total += 1;

                        // Counting stops once it passes 9, since any larger count shows the same
                        // label. With 12 unread, the loop breaks at 10 and shows "9+"; with 3
                        // unread, it shows "3".
                        if (total > 9) {
                            break;
                        }
                    }
                }
            }


            if (total > 0) {
                String val = "" + total;

                if (total > 9) {
                    val = "9+";
                }

                // assign
                notifBadge.setText(val);
                notifBadge.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {}
    }
}
