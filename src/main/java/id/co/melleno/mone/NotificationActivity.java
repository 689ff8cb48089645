/*
 * Shows the signed-in user's saved notifications in a vertical list that can be refreshed by
 * swiping. The notifications list is shared with NotificationAdapter, so each change to it is
 * followed by notifyDataSetChanged. loadNotifications runs on every onResume and after each swipe.
 * It makes no network call: it reads a NotificationObject saved in the "secure_data" DataStore
 * under a key built from the username.
 */
package id.co.melleno.mone;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import id.co.melleno.mone.api.model.NotificationObject;

import java.util.ArrayList;
import java.util.List;

import app.attendance.ui.NotificationAdapter;
import app.network.TokenManager;
import app.network.storage.DataStore;
import app.util.AppUtilsKt;

public class NotificationActivity extends AppCompatActivity {

    public DataStore secureStorage;

    /**
     * Passed to the adapter in onCreate and never reassigned. Loads clear and refill it in place.
     */
    public final List<NotificationObject> notifications = new ArrayList<>();

    public NotificationAdapter adapter;

    public SwipeRefreshLayout refreshLayout;

    public String username;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_notification);

        // Notifications come from this store, while the username comes from TokenManager's
        // preferences.
        secureStorage = new DataStore(this, "secure_data");
        AppUtilsKt.setupToolbar(this, R.id.toolbar_notification, "Notifikasi", false)
                .setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = findViewById(R.id.notification_refresh);
        RecyclerView notificationView = findViewById(R.id.notification_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        adapter = new NotificationAdapter(this, notifications);
        notificationView.setAdapter(adapter);
        notificationView.setLayoutManager(layoutManager);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The old items disappear as soon as the swipe starts. After 2000 ms on the main
                // looper, the list is reloaded from storage and the spinner is stopped.
                notifications.clear();
                adapter.notifyDataSetChanged();
                Handler localHandler = new Handler(getMainLooper());
                localHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNotifications();
                        refreshLayout.setRefreshing(false);
                    }
                }, 2000L);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the first load happens here.
        loadNotifications();
    }

    public final void loadNotifications() {
        // A missing key yields "xxx", which is not empty, so only a stored empty or null username
        // closes the screen.
        username = new TokenManager(this)
                .prefs.prefs.getString("username", "xxx");
        if (TextUtils.isEmpty(username)) {
            finish();
            return;
        }

        // For username "u1" the key is "notification_u1".
        String key = "notification_" + username;
        NotificationObject obj = secureStorage.read(key, NotificationObject.class);
        // If nothing is stored, or items is null, the list keeps what it already holds; after a
        // swipe that means it stays empty.
        if (obj != null && obj.items != null) {
            notifications.clear();
            notifications.addAll(obj.items);
            adapter.notifyDataSetChanged();
        }
    }
}
