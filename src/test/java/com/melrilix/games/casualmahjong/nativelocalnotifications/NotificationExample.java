/*
 * Drives the notification flow once under Robolectric and prints what each stage produced. It
 * builds a Unity activity, hands it to the proxy as context and schedules with values from system
 * properties. It then fires the pending alarm, runs the service that the alarm starts, reads the
 * posted notification and finally cancels everything. Each step reads state that the previous step
 * left in the shadow alarm and notification managers, so the order matters.
 */
package com.melrilix.games.casualmahjong.nativelocalnotifications;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The start, not a test: plays Unity's part once under Robolectric, which plays Android's.
 * mvn -q test -Dtest=NotificationExample -Dtitle="..." -Dtext="..." -DinitialMs=5000 -DrepeatMs=60000
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationExample {
	@Test
	public void run() throws Exception {
		// Sends Android log output to the console so that log lines from the code under test
		// appear beside the printed results.
		ShadowLog.stream = System.out;
		Activity unity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		NotificationUnityProxy proxy = NotificationUnityProxy.instance();
		proxy.setContext(unity);
		// Integer.getInteger returns the default when the property is absent or not an integer, so
		// running without -DinitialMs gives 5000.
		proxy.scheduleNotifications(Integer.getInteger("initialMs", 5000), Integer.getInteger("repeatMs", 60000),
				System.getProperty("title", "Mahjong"), System.getProperty("text", "Your tiles are waiting."));

		ShadowAlarmManager alarms = shadowOf(unity.getSystemService(AlarmManager.class));
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		System.out.println("Alarm due " + new Date(alarm.getTriggerAtMs()) + ", every " + alarm.getIntervalMs() + " ms");

		// Android's part when the alarm is due: the broadcast reaches AlarmReceiver, which starts AlarmService.
		alarm.operation.send();
		// The broadcast is queued on the main looper, so idling it delivers the broadcast to the
		// receiver before the started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only records started services. The service is therefore built from the
		// recorded intent and run by hand, with flags 0 and start id 1.
		Robolectric.buildService(AlarmService.class, shadowOf(unity.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);
		ShadowNotificationManager bar = shadowOf(unity.getSystemService(NotificationManager.class));
		Notification n = bar.getNotification(NotificationUnityProxy.NotificationID);
		System.out.println("Notification " + NotificationUnityProxy.NotificationID
				+ ": title \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
				+ "\", text \"" + n.extras.getCharSequence(Notification.EXTRA_TEXT)
				+ "\", a tap opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// The two counts printed next show whether the cancel cleared both the alarm and the
		// posted notification.
		proxy.cancelAllNotifications();
		System.out.println("After cancelAllNotifications: " + alarms.getScheduledAlarms().size() + " alarms, "
				+ bar.size() + " notifications");
	}
}
