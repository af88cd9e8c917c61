/*
 * Builds and posts a notification when a scheduled alarm broadcast arrives, using the title, text
 * and alarmId extras that NotificationController.localNotification put on the intent. Tapping it
 * opens the main activity with the title attached as the sp_notification extra.
 */
package es.fentavex.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import es.fentavex.DragonCity.DragonCity;
import es.fentavex.DragonCity.R;

public class AlarmReceiver extends BroadcastReceiver {
	
	int numMessages = 0;
	
	@Override
    public void onReceive(Context context, Intent intent) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Missing int extras read as 0 and missing string extras as null.
		int id = intent.getIntExtra("id", 0);
		int icon = R.drawable.icon;
		CharSequence text = intent.getStringExtra("text");
		CharSequence title = intent.getStringExtra("title");
		int alarmCount = intent.getIntExtra("count", 0);
		int alarmId = intent.getIntExtra("alarmId", 0);
		
		Intent resultIntent = new Intent(context, DragonCity.class);
		resultIntent.putExtra("sp_notification", title);
		// Request code alarmId gives each notification its own PendingIntent, so tapping one
		// delivers its own title.
		PendingIntent contentIntent = PendingIntent.getActivity(context,alarmId,resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder mBuilder =
			    new NotificationCompat.Builder(context)
			    .setSmallIcon(icon)
			    .setContentTitle(title)
			    .setContentText(text)
			    .setContentIntent(contentIntent)
			    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
		
		// Posting under alarmId gives each scheduled alarm its own slot, and a second post with
		// the same alarmId replaces the first.
		nm.notify(alarmId, mBuilder.build());
    }

}
