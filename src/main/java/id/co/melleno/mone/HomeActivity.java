/*
 * Runs the app's home screen, which greets the user, shows a menu grid and a rotating carousel of
 * slides, and routes notification taps to other screens. onCreate builds the network clients, the
 * stored preferences and the views, subscribes to Firebase topics, and then calls loadProfile.
 * loadProfile also runs again from onResume and from results for request code 0. A profile fetch
 * sets the greeting and rejects administrator accounts. For other accounts it checks for
 * incomplete data, loads the slides and saves this device's id, in that order. The slides list and
 * the autoSlide, scrollSettled and slideScheduled flags link the 10-second rotation timer to the
 * pager's scroll callbacks.
 */
package id.co.melleno.mone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import id.co.melleno.mone.api.model.NotificationObject;
import id.co.melleno.mone.api.model.UserProfile;
import id.co.melleno.mone.api.model.UserRole;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.HomeLoadCallback;
import app.HomeLogoutClickListener;
import app.ProfileDataValidator;
import app.UserTopicNoOpListener;
import app.NotificationTopicNoOpListener;
import app.HomeLoadingRunnable;
import app.FcmTokenListener;
import mone.app.base.core.adapter.BadgeHelper;
import app.attendance.ui.HomeButtonAdapter;
import app.attendance.ui.CarouselAdapter;
import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.CmsApi;
import app.network.api.DocumentFetchChain;
import app.network.api.AttachmentRepository;
import app.network.api.ProfileRepository;
import app.network.api.ProfileApi;
import app.network.storage.DataStore;
import app.network.storage.TokenStore;
import app.ui.dialog.ProgressDialog;
import app.pager.DefaultPageTransformer;
import app.attendance.DateUtils;

import retrofit2.Response;

import app.util.AppUtilsKt;

@SuppressLint("InflateParams")
public class HomeActivity extends AppCompatActivity {
    /**
     * loadProfile's device-sync step runs this when it is not null, either after the updateUser
     * response or at once when no update is needed.
     */
    public Runnable onProfileLoaded;
    /**
     * Set once in onCreate. It is compared with the stored profile's device id to detect use on
     * another device, and it is written into a profile that has no device id yet.
     */
    public String deviceId;
    public HomeButtonAdapter menuAdapter;
    /**
     * Built lazily and reused by showIncompleteDialog. checkIncompleteData skips its work while
     * this dialog is showing.
     */
    public AlertDialog incompleteDialog;
    public View incompleteView;
    public RecyclerView recyclerView;
    public TokenStore session;
    public ProfileRepository profileRepository;
    public AttachmentRepository attachmentRepository;
    public TokenManager apiClient;
    public CircleImageView avatarView;
    public DataStore preferences;
    public View avatarButton;
    public View avatarBadge;
    public ProgressDialog loadingDialog;
    public ViewPager2 slidePager;
    public CarouselAdapter slideAdapter;
    public TabLayout slideIndicator;
    public ProfileApi userService;
    public String username;
    /**
     * Holds the last non-null profile body. If a later response has no body, the previous profile
     * stays and is used for the role check and the device sync.
     */
    public UserProfile userProfile;
    public FirebaseMessaging messaging;
    public String fcmToken;
    /**
     * The token send that FcmTokenListener holds back while the loading dialog shows; hideLoading
     * runs it.
     */
    public Runnable pendingTask;
    /**
     * Starts as the device time when the activity is constructed. Each profile response whose Date
     * header parses replaces it, and the greeting hour is read from it.
     */
    public Date serverDate = new Date();
    /**
     * Handed to CarouselAdapter in onCreate. loadSlides skips the request while this list is
     * non-empty, and setSlidesVisible(false) empties it.
     */
    public final List<Fragment> slides = new ArrayList<>();
    /**
     * Updated by the pager's onPageScrolled and advanced by the rotation timer, wrapping back to 0
     * past the last slide.
     */
    public int currentSlide = 0;
    /**
     * Turns false when the user swipes after a settled automatic scroll. While false, the timer
     * neither moves the pager nor reschedules itself. onResume turns it back on.
     */
    public boolean autoSlide = true;
    /**
     * Cleared before each automatic page change. The first idle after that sees false and keeps
     * autoSlide true; any later idle, such as one from a manual swipe, sees true and stops the
     * rotation.
     */
    public boolean scrollSettled = false;
    /**
     * Keeps at most one rotation runnable posted at a time. The runnable clears it first so it can
     * schedule the next run.
     */
    public boolean slideScheduled = false;
    /** Runs the rotation timer; onDestroy removes what it still holds. */
    public final Handler slideHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns early when the network is unavailable or while the loading dialog is showing.
     * Because of the second check, calls from onCreate, onResume and onActivityResult that overlap
     * one fetch don't start a second fetch.
     */
    public final void loadProfile() {
        if (TokenManager.isNetworkUnavailable(this)) {
            return;
        }
        if (loadingDialog.isShowing()) {
            return;
        }
        if (loadingDialog != null) {
            runOnUiThread(new HomeLoadingRunnable(this, "Memuat data"));
        }
        // The greeting stays hidden until a response carries a profile body.
        TextView welcomeText = findViewById(R.id.welcome_text);
        welcomeText.setVisibility(View.GONE);
        profileRepository.fetchProfile(new ApiCallback<UserProfile>() {
            @Override
            @SuppressLint("SetTextI18n")
            public void handleResult(Response<UserProfile> response, Throwable error) {
                // On a network failure the flow stops here, with no greeting, slides or device
                // sync.
                if (networkError) {
                    HomeActivity.this.hideLoading();
                    HomeActivity.this.apiClient.showErrorDialog();
                    return;
                }
                // The unauthorized path and the administrator path both use this listener, so
                // dismissing either alert logs out.
                DialogInterface.OnClickListener logoutListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HomeActivity.this.logout();
                    }
                };
                String message;
                if (unauthorized) {
                    HomeActivity.this.hideLoading();
                    message = "Maaf sesi login telah habis, silahkan login kembali";
                } else {
                    // The server's date header decides the greeting, not the device clock
                    try {
                        String date = response.headers().get("date");
                        if (!TextUtils.isEmpty(date) && date != null) {
                            // A missing, empty or unparsable header leaves serverDate unchanged,
                            // because the exception is ignored.
                            HomeActivity.this.serverDate = DateUtils.parseDate(date, "EEE, dd MMM yyyy HH:mm:ss zzz");
                        }
                    } catch (Exception ignored) {}
                    String avatar = "";
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(HomeActivity.this.serverDate);
                    boolean isAdmin = false;
                    try {
                        UserProfile profile = response.body();
                        if (profile != null) {
                            String fullName = profile.getFullName();
                            // Hours 5–9 give "pagi", 10–14 give "siang", 15–17 give "sore", and
                            // all other hours give "malam". For example, hour 4 gives "malam", 14
                            // gives "siang" and 18 gives "malam".
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            String period = "malam";
                            if (hour >= 5 && hour < 10) {
                                period = "pagi";
                            } else if (hour >= 10 && hour < 15) {
                                period = "siang";
                            } else if (hour >= 15 && hour < 18) {
                                period = "sore";
                            }
                            welcomeText.setText("Selamat " + period + ", " + fullName);
                            welcomeText.setVisibility(View.VISIBLE);
                            avatar = profile.getAvatar();
                            HomeActivity.this.userProfile = profile;
                            // Stores the fresh profile in the session store so later reads, such
                            // as the device check in onCreate, can use it.
                            DataStore sessionPreferences = HomeActivity.this.session.store;
                            sessionPreferences.put("user_profile", profile);
                            sessionPreferences.flush();
                        }
                        // The role check reads the field rather than the body, so a response
                        // without a body is judged by the previously loaded profile.
                        UserProfile current = HomeActivity.this.userProfile;
                        if (current != null && current.getRoles() != null && current.getRoles().size() > 0) {
                            for (UserRole role : current.getRoles()) {
                                Log.v("userdata", role.getName());
                                // The first role named ROLE_ADMIN or ROLE_SUPERUSER ends the loop.
                                // Such an account falls through to the alert and a forced logout.
                                if ("ROLE_ADMIN".equals(role.getName()) || "ROLE_SUPERUSER".equals(role.getName())) {
                                    isAdmin = true;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any error while reading the profile is only logged. isAdmin keeps the
                        // value it had reached, so the non-admin path usually follows.
                        Log.e("HOME_ERROR", e.getMessage());
                    }
                    // For non-admin accounts the avatar loads, and then the loading dialog is
                    // hidden before loadSlides, which may show it again.
                    if (!isAdmin) {
                        // An empty avatar leaves the current image in place, so no request is
                        // made.
                        if (!TextUtils.isEmpty(avatar)) {
                            // Asks for a 100×100 crop of the avatar URL and centre-crops it to the
                            // same size. The circle drawable shows both while loading and on
                            // failure.
                            RequestCreator request = Picasso.get().load(AppUtilsKt.getCroppedImageUrl(avatar, 100, 100));
                            request.placeholder(R.drawable.ic_avatar_circle);
                            request.resize(100, 100);
                            request.centerCrop(Gravity.CENTER);
                            request.error(R.drawable.ic_avatar_circle);
                            request.into(HomeActivity.this.avatarView, null);
                        }
                        HomeActivity.this.hideLoading();
                        checkIncompleteData();
                        loadSlides();
                        syncDeviceId();
                        return;
                    }
                    message = "Kamu login dengan akun administrator, silahkan login dengan akun lain";
                }
                AppUtilsKt.showAlert(HomeActivity.this, "Ooops", message, logoutListener);
            }

            // Does nothing while the incomplete-data dialog is showing or when no profile is
            // loaded. It saves the invalid-field list for the dialog's confirm button to read
            // back. Profiles without an employee stop after that save. A non-empty list opens the
            // dialog; an empty list starts an attachment fetch for "ktp", handing the repository,
            // an empty JSON body, the employee id and a ProfileDataValidator to a
            // DocumentFetchChain.
            private void checkIncompleteData() {
                HomeActivity activity = HomeActivity.this;
                AlertDialog dialog = activity.incompleteDialog;
                if (dialog == null || !dialog.isShowing()) {
                    UserProfile current = activity.userProfile;
                    if (current != null) {
                        List invalidData = current.getInvalidData();
                        DataStore activityPreferences = activity.preferences;
                        activityPreferences.put("invalid_data", invalidData);
                        activityPreferences.flush();
                        Log.i("HTTP_CHECK_INCOMPLETE", "checkIncompleteData: " + invalidData.size());
                        if (activity.userProfile.getEmployee() != null) {
                            if (invalidData.size() > 0) {
                                activity.showIncompleteDialog();
                            } else {
                                AttachmentRepository repository = activity.attachmentRepository;
                                String employeeId = activity.userProfile.getEmployee().getId();
                                ProfileDataValidator ktpCheck = new ProfileDataValidator(activity, invalidData);
                                JsonObject body = new JsonObject();
                                repository.fetchAttachment(employeeId, "ktp",
                                        new DocumentFetchChain(repository, body, employeeId, ktpCheck));
                            }
                        }
                    }
                }
            }

            // Shows the loading dialog if it is not already showing. When slides are already
            // present it only hides the dialog again. Otherwise it requests page 0 with 3 items,
            // sorted by "-created_at" and filtered to published items of kind news or educations,
            // and HomeLoadCallback handles the response.
            private void loadSlides() {
                HomeActivity activity = HomeActivity.this;
                if (!activity.loadingDialog.isShowing() && activity.loadingDialog != null) {
                    activity.runOnUiThread(new HomeLoadingRunnable(activity, "Memuat data..."));
                }
                if (activity.slides.size() > 0) {
                    activity.hideLoading();
                } else {
                    HashMap<String, String> query = new HashMap<>();
                    query.put("page", "0");
                    query.put("size", "3");
                    query.put("sort", "-created_at");
                    query.put("filters",
                            "[[\"published\",\"=\",true],[\"and\"],[\"kind\",\"in\",[\"news\",\"educations\"]]]");
                    query.put("fields", "title,author,url,created_at,updated_at,category,id,slug,published");
                    activity.apiClient.retrofit.create(CmsApi.class).getCms(query)
                            .enqueue(new HomeLoadCallback(activity));
                }
            }

            // Acts only when the profile has no device id. It writes this device's id into the
            // profile, saves it to the session store and sends it with updateUser. onProfileLoaded
            // runs when that call completes, whatever its result, or runs immediately when no
            // update is needed.
            private void syncDeviceId() {
                HomeActivity activity = HomeActivity.this;
                UserProfile current = activity.userProfile;
                if (current != null && current.getDeviceId() == null) {
                    activity.userProfile.setDeviceId(activity.deviceId);
                    DataStore sessionPreferences = activity.session.store;
                    sessionPreferences.put("user_profile", activity.userProfile);
                    sessionPreferences.flush();
                    activity.userService.updateUser(activity.userProfile.getId(), activity.userProfile)
                            .enqueue(new ApiCallback<UserProfile>() {
                                @Override
                                public void handleResult(Response<UserProfile> response, Throwable error) {
                                    Runnable runnable = HomeActivity.this.onProfileLoaded;
                                    if (runnable != null) {
                                        runnable.run();
                                    }
                                }
                            });
                } else {
                    Runnable runnable = activity.onProfileLoaded;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        });
    }

    /**
     * Acts at most once for each time onCreate resets the "notification_fired" flag. The flag is
     * set before the extras are read, so a failure is not retried. The notification type picks the
     * target: an "attendance" prefix without an id opens AttendanceActivity to attend, with
     * request code 0; with an id it opens the editable detail. "market" opens the store page,
     * "leave" opens LeaveActivity, and "article" with an id opens NewsDetailActivity. Other types
     * do nothing.
     */
    public void handleNotification() {
        if (preferences.prefs.getBoolean("notification_fired", false)) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        preferences.booleanValues.put("notification_fired", Boolean.TRUE);
        preferences.flush();
        if (extras != null) {
            try {
                // Hides the loading dialog before another screen opens over this one.
                if (loadingDialog.isShowing()) {
                    hideLoading();
                }
                // A missing or wrong "notif" extra throws here, and the catch below only logs it.
                NotificationObject notification = (NotificationObject) extras.getSerializable("notif");
                if (notification.valid()) {
                    Log.i("HTTP_NOTIF", "handleNotif: " + notification.type);
                    Intent intent;
                    if (notification.type.startsWith("attendance")) {
                        if (TextUtils.isEmpty(notification.attendanceId)) {
                            Intent attendIntent = new Intent(this, AttendanceActivity.class);
                            attendIntent.putExtra("force_attend", true);
                            startActivityForResult(attendIntent, 0);
                            return;
                        }
                        // The badge count is reset only on the branches that open a detail screen.
                        // The forced-attendance branch and the market branch leave it.
                        BadgeHelper.setCount(this, 0);
                        intent = new Intent(this, AttendanceDetailActivity.class);
                        intent.putExtra("id", notification.attendanceId);
                        intent.putExtra("editable", true);
                    } else {
                        if (notification.type.equals("market")) {
                            notification.type = "market";
                            Uri uri = Uri.parse("market://details?id=id.co.melleno.mone");
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            return;
                        }
                        if (notification.type.startsWith("leave")) {
                            BadgeHelper.setCount(this, 0);
                            intent = new Intent(this, LeaveActivity.class);
                            intent.putExtra("leave_claim_id", notification.leaveClaimId);
                        } else {
                            if (!notification.type.startsWith("article") || notification.articleId == null) {
                                return;
                            }
                            BadgeHelper.setCount(this, 0);
                            intent = new Intent(this, NewsDetailActivity.class);
                            intent.putExtra("id", notification.articleId);
                            intent.putExtra("save_notif", true);
                        }
                    }
                    startActivity(intent);
                }
            } catch (Exception e) {
                Log.e("HTTP_NOTIF", "handleNotif: " + e.getMessage());
            }
        }
    }

    /**
     * The order matters. apiClient must exist before the API, repositories and stores built from
     * it, and loadingDialog must be created before loadProfile, which reads it. Setting
     * "notification_fired" to false re-arms handleNotification for this launch.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_home);
        setSupportActionBar(findViewById(R.id.toolbar));
        apiClient = new TokenManager(this);
        userService = apiClient.retrofit.create(ProfileApi.class);
        menuAdapter = new HomeButtonAdapter(this);
        profileRepository = new ProfileRepository(apiClient);
        attachmentRepository = new AttachmentRepository(apiClient);
        session = apiClient.session;
        preferences = apiClient.prefs;
        // The fallback "xxx" becomes part of the notification key that onResume reads.
        username = preferences.prefs.getString("username", "xxx");
        preferences.booleanValues.put("notification_fired", Boolean.FALSE);
        preferences.flush();
        // Writing back the value read with default true makes a missing key a stored true.
        boolean fingerprint = preferences.prefs.getBoolean("fingerprint", true);
        preferences.booleanValues.put("fingerprint", fingerprint);
        preferences.flush();
        deviceId = AppUtilsKt.getDeviceId(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        avatarView = findViewById(R.id.home_toolbar_avatar);
        avatarBadge = findViewById(R.id.home_avatar_badge);
        avatarButton = findViewById(R.id.avatar_button);
        avatarBadge.setVisibility(View.GONE);
        slidePager = findViewById(R.id.home_slide_pager);
        slideIndicator = findViewById(R.id.home_slide_indicator);
        slides.clear();
        slideAdapter = new CarouselAdapter(this, slides);
        slidePager.setAdapter(slideAdapter);
        slidePager.setPageTransformer(new DefaultPageTransformer());
        slidePager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    HomeActivity activity = HomeActivity.this;
                    // Idle after an automatic scroll: scrollSettled is false, so autoSlide stays
                    // true and the flag becomes true. A later idle from a swipe then sets
                    // autoSlide to false and stops the timer.
                    activity.autoSlide = !activity.scrollSettled;
                    activity.scrollSettled = true;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // Keeps currentSlide on the page the user swiped to, so the timer advances from
                // there and not from its own last page.
                HomeActivity.this.currentSlide = position;
            }
        });
        // The empty strategy leaves each tab without a label, so the indicator shows one plain tab
        // per slide.
        new TabLayoutMediator(slideIndicator, slidePager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {}
        }).attach();
        avatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ProfileActivity.class);
                HomeActivity.this.startActivityForResult(intent, 0);
            }
        });
        recyclerView = findViewById(R.id.home_recycler);
        recyclerView.setAdapter(menuAdapter);
        // Three columns with vertical scrolling turned off, so the menu grid doesn't scroll on its
        // own.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        loadingDialog = new ProgressDialog(this);
        loadProfile();
        // Any Firebase failure is swallowed, so the screen still works without the topic
        // subscriptions or the token.
        try {
            String savedUsername = preferences.prefs.getString("username", "");
            messaging = FirebaseMessaging.getInstance();
            // Subscribes to the per-user topic only when a username is stored. Every user
            // subscribes to "notification".
            if (!TextUtils.isEmpty(savedUsername)) {
                String topic = AppUtilsKt.toTopic(savedUsername);
                Log.i("HTTP_USER_SUBSCRIBE", "initFirebase: " + topic);
                messaging.subscribeToTopic(topic).addOnCompleteListener(new UserTopicNoOpListener(this));
            }
            messaging.subscribeToTopic("notification").addOnCompleteListener(new NotificationTopicNoOpListener(this));
            messaging.getToken().addOnCompleteListener(new FcmTokenListener(this));
        } catch (Exception ignored) {}
        // The carousel starts hidden and empty. It is shown again through setSlidesVisible(true).
        setSlidesVisible(false);
        UserProfile profile = preferences.read("user_profile", UserProfile.class);
        // Only a stored, non-empty device id that differs from this device's id triggers the alert
        // and then logout. A profile without a device id passes this check and is claimed later by
        // syncDeviceId.
        if (profile != null && !TextUtils.isEmpty(profile.getDeviceId()) && !profile.getDeviceId().equals(deviceId)) {
            AppUtilsKt.showAlert(this, "Kesalahan", "Akun sudah digunakan di perangkat lain", new HomeLogoutClickListener(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts rotation that a manual swipe had stopped, resetting the flags first so
        // scheduleAutoSlide can post.
        if (!autoSlide) {
            autoSlide = true;
            scrollSettled = false;
            scheduleAutoSlide();
        }
        try {
            if (avatarBadge == null) {
                avatarBadge = findViewById(R.id.home_avatar_badge);
            }
            avatarBadge.setVisibility(View.GONE);
            // Notifications are read from the separate "secure_data" store under "notification_"
            // plus the username. Any read failure just leaves the badge hidden.
            NotificationObject notification = new DataStore(this, "secure_data")
                    .read("notification_" + username, NotificationObject.class);
            if (notification != null) {
                List<NotificationObject> items = notification.items;
                if (items != null && items.size() > 0) {
                    // The badge shows while any stored notification is unread
                    for (NotificationObject item : notification.items) {
                        if (!item.read) {
                            avatarBadge.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
        // Refreshes the profile on every return to this screen. This returns early if the loading
        // dialog from an earlier call is still showing.
        loadProfile();
    }

    /**
     * Posts a single step 10 seconds ahead, only when there is at least one slide, rotation is on
     * and no step is pending. For example, with 3 slides and currentSlide 2, the step raises it to
     * 3, which is ≥ 3, so it wraps to 0.
     */
    public void scheduleAutoSlide() {
        if (slides.size() >= 1 && autoSlide && !slideScheduled) {
            scrollSettled = false;
            slideScheduled = true;
            slideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HomeActivity activity = HomeActivity.this;
                    activity.slideScheduled = false;
                    if (++activity.currentSlide >= activity.slides.size()) {
                        activity.currentSlide = 0;
                    }
                    activity.scrollSettled = false;
                    // When a swipe has turned autoSlide off, the step only advances the index and
                    // the chain ends until onResume or setSlidesVisible starts it again.
                    if (activity.autoSlide) {
                        activity.slidePager.setCurrentItem(activity.currentSlide, true);
                        activity.scheduleAutoSlide();
                    }
                }
            }, 10000L);
        }
    }

    /**
     * Does nothing unless the dialog exists and is showing. Otherwise it dismisses the dialog on
     * the UI thread and then runs pendingTask if one is set.
     */
    public void hideLoading() {
        Dialog dialog = loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HomeActivity.this.loadingDialog.dismiss();
                    if (HomeActivity.this.pendingTask != null) {
                        HomeActivity.this.pendingTask.run();
                    }
                }
            });
        }
    }

    /**
     * Clears the session, opens the login screen with FLAG_ACTIVITY_CLEAR_TOP and no transition
     * animation, and finishes this activity.
     */
    public void logout() {
        hideLoading();
        session.clearSession();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The first call builds a dialog that can't be cancelled, with a transparent background and
     * 16-pixel side spacing; later calls reuse it. Cancel closes the dialog and then handles any
     * pending notification. Confirm opens the edit screen for the first group that has a missing
     * field.
     */
    public void showIncompleteDialog() {
        if (incompleteDialog == null) {
            incompleteView = getLayoutInflater().inflate(R.layout.dialog_incomplete_profile, null);
            incompleteDialog = new AlertDialog.Builder(this).create();
            incompleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            incompleteDialog.setCancelable(false);
            incompleteDialog.setView(incompleteView, 16, 0, 16, 0);
            incompleteView.findViewById(R.id.completing_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.this.incompleteDialog.dismiss();
                    HomeActivity.this.handleNotification();
                }
            });
            incompleteView.findViewById(R.id.completing_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.this.incompleteDialog.dismiss();
                    List invalidData = new ArrayList<>();
                    try {
                        // Reads back the list that checkIncompleteData stored. If the read throws,
                        // the list stays empty and no screen opens.
                        invalidData = HomeActivity.this.preferences.read("invalid_data", List.class);
                    } catch (Exception ignored) {}
                    List<String> detailFields = Arrays.asList("employee", "fullname", "birth_date",
                            "identity_number", "gender");
                    List<String> contactFields = Arrays.asList("address", "phone_number", "relationship",
                            "urgent_contact_name", "urgent_contact_phone_number");
                    List<String> documentFields = Arrays.asList("ktp", "kk", "foto");
                    // Open the first edit screen that covers a missing field
                    Intent intent = null;
                    for (String field : detailFields) {
                        if (invalidData.contains(field)) {
                            intent = new Intent(HomeActivity.this, InfoDetailEditActivity.class);
                            break;
                        }
                    }
                    if (intent == null) {
                        for (String field : contactFields) {
                            if (invalidData.contains(field)) {
                                intent = new Intent(HomeActivity.this, InfoContactEditActivity.class);
                                break;
                            }
                        }
                    }
                    if (intent == null) {
                        for (String field : documentFields) {
                            if (invalidData.contains(field)) {
                                intent = new Intent(HomeActivity.this, InfoDocumentEditActivity.class);
                                break;
                            }
                        }
                    }
                    if (intent != null) {
                        HomeActivity.this.startActivity(intent);
                    }
                }
            });
        }
        incompleteDialog.show();
    }

    /**
     * Hiding also empties the slide list. The indicator shows only when the carousel is visible
     * with more than one slide. Showing turns rotation on and schedules the first step.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setSlidesVisible(boolean visible) {
        if (!visible) {
            slides.clear();
        }
        slidePager.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Tests the slide count after any clear above, so hiding always hides the indicator too.
        slideIndicator.setVisibility(visible && slides.size() > 1 ? View.VISIBLE : View.GONE);
        slideAdapter.notifyDataSetChanged();
        if (visible) {
            autoSlide = true;
            scrollSettled = false;
            scheduleAutoSlide();
        }
    }

    /**
     * Shows the message inside a custom layout placed in a long-duration Snackbar. The Snackbar's
     * own text is empty and its padding and background are removed, so only the inflated layout is
     * visible.
     */
    public final void showSnackbar(String message) {
        View root = findViewById(R.id.activity_home);
        View content = getLayoutInflater().inflate(R.layout.simple_snackbar, null);
        ((TextView) content.findViewById(R.id.snackbar_text)).setText(message);
        Snackbar snackbar = Snackbar.make(this, root, "", Snackbar.LENGTH_LONG);
        FrameLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        layout.setPadding(0, 0, 0, 0);
        layout.addView(content, 0);
        layout.setBackgroundResource(android.R.color.transparent);
        snackbar.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 0 comes from the profile screen and from forced attendance. Result 403
        // shows a message and skips the reload; result 97 shows a message and still reloads; any
        // other result just reloads the profile.
        if (requestCode == 0) {
            if (resultCode == 403) {
                showSnackbar("Ponsel kamu teridentifikasi dalam daftar hitam");
                return;
            }
            if (resultCode == 97) {
                showSnackbar("Maaf kamu masih belum bisa melihat kalender, silahkan coba lagi nanti");
            }
            loadProfile();
        } else if (399 == requestCode) {
            Intent restart = new Intent(this, HomeActivity.class);
            restart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(restart);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses a showing loading dialog and stops the slide rotation so neither outlives the
        // activity.
        hideLoading();
        slideHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
