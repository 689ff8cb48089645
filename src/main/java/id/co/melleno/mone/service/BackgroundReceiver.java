/*
 * Runs on each broadcast addressed to it, including device boot, and schedules itself again half
 * an hour later, forming an alarm chain that keeps waking the app.
 */
package id.co.melleno.mone.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BackgroundReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.i("M_ONE_RECEIVER", "onReceive: ");
    if (intent != null && intent.getAction() != null
      && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

      Log.i("M_ONE_RECEIVER", new StringBuilder("onReceive: ")
        .append(intent.getAction())
        .toString());
    }

    // The same component intent and request code 0 give the same PendingIntent each time, so
    // setting it replaces any pending alarm rather than adding another.
    PendingIntent sender = PendingIntent.getBroadcast(context, 0,
      new Intent(context, BackgroundReceiver.class), PendingIntent.FLAG_IMMUTABLE);
    // schedule this receiver again in 30 minutes
    long currentTimeMillis = System.currentTimeMillis();
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // From API 19, set() is inexact and may fire later.
    am.set(AlarmManager.RTC_WAKEUP, currentTimeMillis + AlarmManager.INTERVAL_HALF_HOUR, sender);
  }

}
