/*
 * Schedules delayed local notifications as wake-up alarms that broadcast to the receiver's class,
 * and cancels them all at once. init must run first: it caches the context and system services and
 * restores the persisted alarm counter. Each scheduled alarm bumps that counter, saves it, and
 * uses it as the request code of its PendingIntent. Cancelling rebuilds a matching intent for
 * every code up to the counter, cancels each alarm, resets the counter and clears posted
 * notifications.
 */
package es.fentavex.DragonCity.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import es.fentavex.notification.AlarmReceiver;

public enum NotificationController
{
    instance;
    
    public static Context mContext;

    NotificationManager mNotificationManager;
    AlarmManager mAlarmManager;
    /**
     * Last request code handed out, kept in the preferences across launches. Codes 1..mAlarmId
     * belong to alarms set since the last cancel.
     */
    int mAlarmId;
    AlarmReceiver _alarmReceiver;

    Bundle _notifications;
    
    public void init(Context context, AlarmReceiver alarmReceiver)
    {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mAlarmId = mContext.getSharedPreferences(es.fentavex.notification.NotificationController.ALARM_PREFS, Context.MODE_PRIVATE).getInt("bundleAlarmId", 0);
        _alarmReceiver = alarmReceiver;
        _notifications = new Bundle();
    }
    
    /**
     * The arrays are parallel and indexed by position in ids, so every other array must be at
     * least as long as ids, or the loop throws ArrayIndexOutOfBoundsException. Each long is
     * narrowed to int before the per-entry call.
     */
    public void localNotificationBundle(long[] ids, long[] icons, String[] texts, String[] titles, long[] whens, long[] counts)
    {
        for (int idx = 0; idx < ids.length; ++idx)
        {
                localNotification((int)ids[idx],
                                  (int)icons[idx],
                                  texts[idx],
                                  titles[idx],
                                  (int)whens[idx],
                                  (int)counts[idx]);
        }
    }
    
    public synchronized void localNotification(int NotificationId, int Icon, String notificationText, String notificationTitle, int when, int count)
    {
        // when is a delay in seconds; zero or a negative value schedules nothing and leaves the
        // counter untouched.
        if(when > 0)
        {
            // Incrementing before use makes the first code 1, and saving at once lets a relaunch
            // continue numbering instead of reusing codes.
            mAlarmId++;
            mContext.getSharedPreferences(es.fentavex.notification.NotificationController.ALARM_PREFS, Context.MODE_PRIVATE).edit().putInt("bundleAlarmId", mAlarmId).apply();
            Intent myIntent = new Intent(mContext, _alarmReceiver.getClass());

            myIntent.putExtra("id", NotificationId);
            myIntent.putExtra("icon", Icon);
            myIntent.putExtra("text", notificationText);
            myIntent.putExtra("title", notificationTitle);
            myIntent.putExtra("count", count);
            myIntent.putExtra("alarmId", mAlarmId);

            // A distinct request code keeps each PendingIntent separate; intent matching ignores
            // extras, so alarms sharing a code would replace one another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, mAlarmId, myIntent, 0);

            // The 1000L multiplier keeps the product in long, e.g. when = 90 fires 90000 ms after
            // now.
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + when * 1000L, pendingIntent);
            String logDebug =   "SCHEDULING NOTIFICATION {id: " + NotificationId + ", " +
                                "text: " + notificationText + ", " +
                                "title: " + notificationTitle + ", " +
                                "alarmId: " + mAlarmId + " when: "+ when + " }";
            Log.i("notif", logDebug);
        }
    }
    
    public void cancelLocalNotification()
    {
        // A bare intent for the receiver class still matches the scheduled ones because extras
        // play no part in matching, and the loop covers codes 0 through mAlarmId inclusive.
        for (int idx = 0; idx <= mAlarmId; ++idx)
        {
            Intent myIntent = new Intent(mContext, _alarmReceiver.getClass());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, idx, myIntent, 0);
            mAlarmManager.cancel(pendingIntent);
        }
        mAlarmId = 0;
        mContext.getSharedPreferences(es.fentavex.notification.NotificationController.ALARM_PREFS, Context.MODE_PRIVATE).edit().putInt("bundleAlarmId", mAlarmId).apply();
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling alarms only stops future broadcasts; cancelAll also removes notifications
        // already shown.
        nm.cancelAll();
        Log.i("notif", "NOTIFICATIONS RESET: " + _notifications.size());
    }
}
