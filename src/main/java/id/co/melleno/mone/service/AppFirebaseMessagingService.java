/*
 * Receives Firebase Cloud Messaging pushes, turns each one into a NotificationObject and displays
 * it through the shared static showNotification method. Data payloads are copied field by field
 * and have their priority normalised. They are then saved to a per-user history when their type is
 * one of a listed set. After that they are either handed to NotificationVerifier on the main
 * thread (attendance types with a shift id) or shown directly. checkAttendanceReminder rewrites an
 * attendance reminder's text from the user's latest clock record before showing it, and new
 * registration tokens are passed to AppUtilsKt.sendUserToken on the main thread.
 */
package id.co.melleno.mone.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import id.co.melleno.mone.HomeActivity;
import id.co.melleno.mone.R;
import id.co.melleno.mone.api.model.AttendanceData;
import id.co.melleno.mone.api.model.NotificationObject;
import id.co.melleno.mone.api.model.UserProfile;

import app.util.AppUtilsKt;

import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.AttendanceApi;
import app.network.storage.DataStore;

import app.attendance.DateUtils;
import app.scan.NotificationVerifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage message) {
    super.onMessageReceived(message);

    try {

      NotificationObject notif = new NotificationObject();
      // The stamp is the device's local receive time, not the time the server sent the message.
      notif.date = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
      RemoteMessage.Notification n = message.getNotification();
      Map<String, String> data = message.getData();
      // A non-empty data map takes precedence, so the notification block is read only when the
      // data map is empty.
      if (data.size() > 0) {
        notif.type = data.get("type");

        if (data.containsKey("shift_id")) {
          notif.shiftId = data.get("shift_id");
        }

        if (data.containsKey("article_id")) {
          notif.articleId = data.get("article_id");
        }

        if (data.containsKey("attendance_id")) {
          notif.attendanceId = data.get("attendance_id");
        }

        if (data.containsKey("leave_claim_id")) {
          notif.leaveClaimId = data.get("leave_claim_id");
        }

        if (data.containsKey("message")) {
          notif.message = data.get("message");
        }

        if (data.containsKey("title")) {
          notif.title = data.get("title");
        }

        if (data.containsKey("priority")) {
          notif.priority = data.get("priority");
        }

        // A message delivered at high priority is always shown as "high", whatever the data
        // says. Otherwise a missing or empty value falls back to "default".
        if (message.getPriority() == RemoteMessage.PRIORITY_HIGH) {
          notif.priority = "high";
        } else if (TextUtils.isEmpty(notif.priority)) {
          notif.priority = "default";
        }

        // History is saved before the validity check below because saveNotificationHistory applies
        // its own validity check and type filter.
        saveNotificationHistory(notif);

        if (notif.valid()) {

          // Attendance-type messages tied to a shift are not shown here; they are passed, with the
          // service as both context arguments, to NotificationVerifier run on the main thread.
          if (!TextUtils.isEmpty(notif.shiftId) && notif.type.startsWith("attendance")) {
            ContextCompat.getMainExecutor(this).execute(new NotificationVerifier(this, this, notif));
          } else {
            showNotification(this, notif);
          }
        }
      } else if (n != null){
        // Notification-only messages carry no type, so they get the generic "notification" type
        // and use the payload's title and body.
        notif.type = "notification";
        notif.title = n.getTitle();
        notif.message = n.getBody();
        showNotification(this, notif);
      }

    } catch (Exception e) {
      // Any failure while reading the payload is only logged, so the message is dropped without a
      // notification.
      Log.i("HTTP_NOTIF", "onMessageReceived: "+e.getMessage());
    }
  }

  /**
   * Queries the user's newest attendance record and, depending on the reminder type in notif and
   * whether that record belongs to today, overwrites the title and message and shows the reminder;
   * otherwise nothing is shown. The request is asynchronous, so notif is changed later inside the
   * callback, after this method has returned.
   */
  public void checkAttendanceReminder(final TokenManager tm, UserProfile user, final NotificationObject notif) {

    AttendanceApi endpoint = tm.retrofit.create(AttendanceApi.class);
    Map<String, String> qmap = new HashMap<>();
    // Size 1 with a descending attendance_date sort returns only the most recent record.
    qmap.put("size", "1");
    qmap.put("sort", "-attendance_date");

    // Filters are a JSON array of [field, operator, value] triples; for employee id 42 this builds
    // [["attendance_user_id","=","42"]].
    String filters = new StringBuilder("[[\"attendance_user_id\",\"=\",\"")
      .append(user.getEmployee().getId()).append("\"]]")
      .toString();
    qmap.put("filters", filters);

    Call<AttendanceData> call = endpoint.getClock(qmap);

    call.enqueue(new ApiCallback<AttendanceData>() {
      @Override
      public void handleResult(Response<AttendanceData> response, Throwable t) {
        if (!failed && response != null && response.body() != null) {

          boolean needNotif = false;
          // The HTTP Date header gives the server's idea of today, so a wrong device clock does
          // not shift the day; without the header the device time is used.
          String dateStr = response.headers().get("date");
          Date todayServer = new Date();
          if (!TextUtils.isEmpty(dateStr) && dateStr != null) {
            todayServer = DateUtils.parseDate(dateStr, "EEE, dd MMM yyyy HH:mm:ss zzz");
          }

          List<AttendanceData> items = response.body().getItems();
          AttendanceData item = null;
          if (items.size() > 0) {
            item = items.get(0);
            String attendanceDate = item.getAttendanceDateString();

            Calendar yesterday = Calendar.getInstance();
            yesterday.setTime(todayServer);
            yesterday.add(Calendar.DATE, -1);
            // A record counts as today's when its date equals the server date, or when it is dated
            // the previous day and its shift is marked cross-days; anything older is treated as no
            // attendance.
            if (!DateUtils.formatDate(todayServer, "yyyy-MM-dd").equals(attendanceDate)) {
              if (!(item.getShift() != null && item.getShift().isCrossDays() && DateUtils.formatDate(yesterday.getTime(), "yyyy-MM-dd").equals(attendanceDate))) {
                item = null; // not today & not cross days
              }
            }
          }

          String type = notif.type;

          // Clock-out reminders fire only when today's record exists without a clock-out, and
          // clock-in reminders only when no record for today exists; other types show nothing.
          if (item != null) {
            // today attendance exist
            if ("attendance_out_before".equalsIgnoreCase(type) && item.getClockOut() == null) {
              needNotif = true;
              notif.title = "Sudah mau pulang?";
              notif.message = "Jangan lupa Clock out & selamat beristirahat";
            } else if ("attendance_out_after".equalsIgnoreCase(notif.type) && item.getClockOut() == null) {
              needNotif = true;
              notif.title = "Masih semangat? Tetap jaga stamina ya!";
              notif.message = "Jangan lupa untuk Clock out hari ini";
            }
          } else {
            // attendance not exist
            if ("attendance_in_before".equalsIgnoreCase(type)) {
              needNotif = true;
              notif.title = "Sudah siap berangkat?";
              notif.message = "Jangan lupa Clock in hari ini";
            } else if ("attendance_in_after".equalsIgnoreCase(notif.type)) {
              needNotif = true;
              notif.title = "Sedang dimana?";
              notif.message = "Kamu belum Clock in hari ini";
            }
          }

          if (needNotif) {
            showNotification(AppFirebaseMessagingService.this, notif);
          }

        } else if (t != null) {
          Log.i("HTTP_NOTIF", new StringBuilder("request failed ").append(t.getMessage()).toString());
        }
      }
    });
  }

  /**
   * Prepends the message to the signed-in user's stored history, but only for valid messages whose
   * type is in the list below.
   */
  public final void saveNotificationHistory(final NotificationObject notif) {

    // filter type which need to read
    List<String> types = Arrays.asList(
      "attendance_approved",
      "leave_rejected", "leave_review", "leave_approved",
      "article_news", "article_educations"
      );

    if (!notif.valid() || !types.contains(notif.type)) {
      // if this no valid or not in types
      return;
    }

    try {
      final Context context = this;
      // Storage work is posted to the main thread, so the surrounding catch covers only the
      // posting and not failures inside run().
      ContextCompat.getMainExecutor(this).execute(new Runnable() {
        @Override
        public void run() {
          TokenManager tm = new TokenManager(context);
          DataStore ds = new DataStore(context, "secure_data");
          String username = tm.prefs.prefs.getString("username", "");
          // With no stored username there is no per-user key, so nothing is saved.
          if (!TextUtils.isEmpty(username)) {
            // Each user has a separate history; username user1 reads and writes the key
            // "notification_user1".
            String keyname = "notification_" + username;
            NotificationObject cache = ds.read(keyname, NotificationObject.class);
            if (cache == null) {
              cache = new NotificationObject();
              cache.items = new ArrayList<>();
            }
            cache.items.add(0, notif);

            // keep at most the 100 newest entries
            List<NotificationObject> newList = new ArrayList<>();
            // Trace: a full history of 100 plus the new entry gives 101 items; indices 0 to 99 are
            // copied, dropping the oldest at index 100.
            for (int i = 0; i < cache.items.size() && i < 100; i++) {
              newList.add(cache.items.get(i));
            }
            cache.items.clear();
            cache.items.addAll(newList);

            ds.put(keyname, cache);
            ds.flush();
          }
        }
      });
    } catch (Exception e) {
      // ignore
    }

  }

  /*
   * All notifications are shown through here
   */
  public static void showNotification(final Context context, NotificationObject notif) {

    // validation first
    if (!notif.valid()) {
      // Each caller relies on this check, so unvalidated objects may be passed in.
      return;
    }

    Intent intent = new Intent(context, HomeActivity.class);

    /*
     * A message naming a version is compared with 1.0.57: it is either not shown
     * or redirected to the market for a forced update
     */
    try {
      // Example: the message "Update v1.2.0" matches and group(1) is "1.2.0", because the optional
      // v lies outside the group. If compareVersions returns less than 1 for 1.0.57 against that
      // value, the method returns; otherwise the type placed in the intent becomes "market". A
      // null message makes matcher throw, which is ignored, and the notification goes ahead.
      String patternString = "v?([0-9]+\\.[0-9]+\\.[0-9]+)";
      Pattern pattern = Pattern.compile(patternString);
      String message = notif.message;
      Matcher matches = pattern.matcher(message);
      if (matches.find()) {
        if (matches.groupCount() >= 1 && AppUtilsKt.compareVersions("1.0.57", matches.group(1)) < 1) {
          return; // do not show notification
        }
        notif.type = "market";
      }
    } catch (Exception e) {
      // ignore
    }

    final String channelId = context.getString(R.string.default_notification_channel_id);

    // A fixed id means each new notification replaces the one currently shown instead of stacking.
    final int notificationId = 0;

    intent.putExtra("notif", notif);
    // CLEAR_TOP removes activities above an existing HomeActivity in the task rather than stacking
    // on top of them.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // An empty priority leaves PRIORITY_DEFAULT, and unknown strings also map to default.
    int priority = Notification.PRIORITY_DEFAULT;
    String p = notif.priority;
    if (!TextUtils.isEmpty(p)) {
      if ("max".equalsIgnoreCase(p)) priority = Notification.PRIORITY_MAX;
      else if ("min".equalsIgnoreCase(p)) priority = Notification.PRIORITY_MIN;
      else if ("low".equalsIgnoreCase(p)) priority = Notification.PRIORITY_LOW;
      else if ("high".equalsIgnoreCase(p)) priority = Notification.PRIORITY_HIGH;
      else priority = Notification.PRIORITY_DEFAULT;
    }
    Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    // FLAG_IMMUTABLE exists from API 23. With request code 0 and FLAG_UPDATE_CURRENT, the single
    // shared PendingIntent always carries the latest notif extra.
    int piFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
      PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
      PendingIntent.FLAG_UPDATE_CURRENT;
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, piFlag);
    NotificationCompat.Builder nb = new NotificationCompat.Builder(context, channelId);
    nb.setSmallIcon(R.drawable.ic_notif);
    nb.setContentTitle(notif.title);
    nb.setSound(notificationSound); // this is channel sound option
    NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
    bigText.bigText(notif.message);
    nb.setStyle(bigText);
    nb.setContentText(notif.message);
    // Values are milliseconds: wait 1000, then alternate 1000 on and 1000 off.
    nb.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
    // Builder priority takes effect only below Android 8; from then on the channel importance set
    // below governs.
    nb.setPriority(priority);
    nb.setOnlyAlertOnce(true);
    nb.setContentIntent(pendingIntent);
    nb.setAutoCancel(true);

    // Since android Oreo notification channel is needed
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CharSequence channelName = context.getString(R.string.app_name);
      String description = context.getString(R.string.app_name);
      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      // Creating a channel whose id already exists does not add a second one and keeps that
      // channel's existing settings, such as its sound, so this can run for every notification.
      NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
      channel.setDescription(description);
      channel.setSound(notificationSound, null);
      // Register the channel with the system
      NotificationManager nMgr = context.getSystemService(NotificationManager.class);
      nMgr.createNotificationChannel(channel);
    }

    NotificationManagerCompat.from(context).notify(notificationId, nb.build());
  }

  @Override
  public void onNewToken(final String token) {
    // Firebase calls this when the registration token changes; the token is logged in full, then
    // sent on the main thread.
    super.onNewToken(token);
    Log.i("HTTP_NOTIF", "New firebase token from service: " + token);
    final Context c = this;
    ContextCompat.getMainExecutor(this).execute(new Runnable() {
      @Override
      public void run() {
        AppUtilsKt.sendUserToken(c, token);
      }
    });
  }
}
