/*
 * Checks local notifications through AndroidNotification and the DragonCity NotificationController
 * under Robolectric. Scheduling sets an alarm whose PendingIntent, when sent, posts a notification
 * that opens DragonCity. Resuming the activity cancels alarms and logs native callbacks, and a
 * bundle skips zero delays. Alarms are fired by hand through the shadow AlarmManager, and the main
 * looper is idled so the broadcast is handled before notifications are read.
 */
package es.fentavex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import es.fentavex.DragonCity.DragonCity;
import nativegame.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private ActivityController<DragonCity> game;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        NativeGame.reset();
        game = Robolectric.buildActivity(DragonCity.class).setup();
        // The shadow lists pending alarms and lets a test fire them without waiting for their
        // time.
        alarms = shadowOf((AlarmManager) game.get().getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void scheduledNotificationIsPostedWhenItsAlarmFires() throws Exception {
        // The 60 is expected as seconds: the alarm falls about 60000 ms ahead, with 2000 ms
        // allowed for the time this call takes.
        AndroidNotification.instance.localNotification(7, 0, "Your dragons are hungry", "Dragon City", 60, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long delay = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertEquals(60000, delay, 2000);

        // send() delivers the alarm's PendingIntent, and idling lets the receiver run and post the
        // notification, which the test reads under id 1.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification posted = shadowOf(notifications).getNotification(1);
        assertEquals("Dragon City", shadowOf(posted).getContentTitle().toString());
        assertEquals("Your dragons are hungry", shadowOf(posted).getContentText().toString());
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(DragonCity.class.getName(), open.getComponent().getClassName());
        // The title also travels in the sp_notification extra of the intent that opens the game.
        assertEquals("Dragon City", open.getStringExtra("sp_notification"));
    }

    @Test
    public void eachNotificationOpensTheGameWithItsOwnTitle() throws Exception {
        AndroidNotification.instance.localNotification(1, 0, "Eggs hatched", "Hatchery", 90, 1);
        AndroidNotification.instance.localNotification(2, 0, "Gold is full", "Gold Mine", 600, 1);
        // Fires both alarms at once, whatever their trigger times.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // Read under id 1, the content intent must carry Hatchery, its own title, and not Gold
        // Mine's.
        Intent open = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        assertEquals("Hatchery", open.getStringExtra("sp_notification"));
    }

    @Test
    public void resumeCancelsEveryAlarmAndTellsTheGame() {
        // The 42 passed here comes back in the onWillPause and onWillResume calls.
        AndroidNotification.instance.isResuming(42);
        AndroidNotification.instance.localNotification(1, 0, "a", "A", 10, 1);
        AndroidNotification.instance.localNotification(2, 0, "b", "B", 20, 1);
        assertEquals(2, alarms.getScheduledAlarms().size());

        game.pause();
        game.resume();

        // After resume no alarm is pending, though two were pending before the pause.
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals("[AndroidNotification.onWillPause(42)]", NativeGame.calls("AndroidNotification.onWillPause").toString());
        // Index 1: the test expects one earlier onWillResume call before the one this resume
        // causes.
        assertEquals("AndroidNotification.onWillResume(42)", NativeGame.calls("AndroidNotification.onWillResume").get(1));
    }

    @Test
    public void relaunchedGameStillCancelsEarlierAlarms() {
        es.fentavex.DragonCity.notification.NotificationController bundle =
                es.fentavex.DragonCity.notification.NotificationController.instance;
        AndroidNotification.instance.localNotification(1, 0, "a", "A", 10, 1);
        bundle.localNotification(2, 0, "b", "B", 20, 1);
        bundle.localNotification(3, 0, "c", "C", 30, 1);
        game.pause().stop().destroy();

        Robolectric.buildActivity(DragonCity.class).setup();
        // The relaunch leaves one of the three alarms, and the bundle controller's cancel removes
        // it, so cancel still reaches alarms set before the old activity was destroyed.
        assertEquals(1, alarms.getScheduledAlarms().size());
        bundle.cancelLocalNotification();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void bundleSchedulesEachTimedNotificationAndCancelClearsThem() throws Exception {
        es.fentavex.DragonCity.notification.NotificationController bundle =
                es.fentavex.DragonCity.notification.NotificationController.instance;
        // Delays are 30, 0 and 90, and only the two non-zero ones get an alarm.
        bundle.localNotificationBundle(new long[] {1, 2, 3}, new long[] {0, 0, 0},
                new String[] {"a", "b", "c"}, new String[] {"A", "B", "C"},
                new long[] {30, 0, 90}, new long[] {1, 1, 1});
        assertEquals(2, alarms.getScheduledAlarms().size());

        // The test expects the first alarm read to post A, the 30-second one, under id 1.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle().toString());

        bundle.cancelLocalNotification();
        assertEquals(0, alarms.getScheduledAlarms().size());
        // Cancel also removes the notification that was already posted.
        assertEquals(0, shadowOf(notifications).size());
    }
}
