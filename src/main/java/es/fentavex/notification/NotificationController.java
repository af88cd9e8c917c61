/*
 * Schedules local notifications as wake-up alarm broadcasts to AlarmReceiver and clears them all
 * when the app resumes. Each schedule takes the next request code from mAlarmId, which is saved to
 * SharedPreferences. cancelLocalNotification walks every code from 0 to mAlarmId, cancels those
 * alarms and any shown notifications, then resets the counter. The constructor registers the
 * instance with AndroidNotification, which is how scheduling calls reach it.
 */
package es.fentavex.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationController{
	
	Context mContext;
	NotificationManager mNotificationManager;
	AlarmManager mAlarmManager;
	int mAlarmId;
	// The last request code is kept here, so a relaunched app still cancels the alarms it set.
	public static final String ALARM_PREFS = "local_notifications";
	
	public NotificationController(Context context) {
		
		AndroidNotification.instance.init(this);
		
		mContext = context;
		mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		mAlarmId = mContext.getSharedPreferences(ALARM_PREFS, Context.MODE_PRIVATE).getInt("alarmId", 0);
	}
	
	public void localNotification(int id, int icon, String text, String title, int when, int alarmCount){
		
		// Incrementing before use means the first alarm after a reset gets code 1.
		mAlarmId++;
		mContext.getSharedPreferences(ALARM_PREFS, Context.MODE_PRIVATE).edit().putInt("alarmId", mAlarmId).apply();
		Intent intent = new Intent(mContext, AlarmReceiver.class);
		intent.putExtra("id", id);
		intent.putExtra("icon", icon);
		intent.putExtra("text", text);
		intent.putExtra("title", title);
		intent.putExtra("count", alarmCount);
		intent.putExtra("alarmId", mAlarmId);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, mAlarmId, intent, 0);
		// when is in seconds: when = 3600 fires 3,600,000 ms after now, and the 1000L makes the
		// product a long before it is added.
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + when * 1000L, pendingIntent);

	}
	
	public void cancelLocalNotification(){
		
		// Rebuilds each PendingIntent by request code and component (extras are ignored in
		// matching). mAlarmId is kept until all are cancelled, so every alarm scheduled is covered.
		for(int i = 0; i <= mAlarmId; ++i){
			Intent intent = new Intent(mContext, AlarmReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, i, intent, 0);
			mAlarmManager.cancel(pendingIntent);
		}
		mAlarmId = 0;
		mContext.getSharedPreferences(ALARM_PREFS, Context.MODE_PRIVATE).edit().putInt("alarmId", mAlarmId).apply();
		
		NotificationManager nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Also removes notifications already on screen, not only pending alarms.
		nm.cancelAll();
	}
	
	public void onResume(){
		// Alarms are cancelled before native code is told of the resume.
		cancelLocalNotification();
		AndroidNotification.instance.onResume();
	}
	
    public void onPause()
    {
        AndroidNotification.instance.onPause();
    }

}
