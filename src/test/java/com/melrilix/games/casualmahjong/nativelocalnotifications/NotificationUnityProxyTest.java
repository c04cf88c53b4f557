/*
 * Checks the proxy's contract with the test application as context. A new schedule replaces the
 * earlier alarm with one repeating RTC alarm whose broadcast carries the title and text.
 * Scheduling without a context throws. A due alarm posts one auto-cancel notification that opens
 * the Unity activity. Cancelling clears both the alarm and the notification. A @Before method sets
 * the context before every test, and deliverDueAlarm plays the system's side of an alarm coming
 * due.
 */
package com.melrilix.games.casualmahjong.nativelocalnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.melrilix.games.casualmahjong.R;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationUnityProxyTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
	private final ShadowNotificationManager bar = shadowOf(app.getSystemService(NotificationManager.class));
	/**
	 * Every test calls the object that instance() returns, so the context set in setContext
	 * applies to each of them.
	 */
	private final NotificationUnityProxy proxy = NotificationUnityProxy.instance();

	@Before
	public void setContext() {
		proxy.setContext(app);
	}

	/** Does Android's part when the alarm is due: the broadcast reaches AlarmReceiver, then the service it started runs. */
	private AlarmService deliverDueAlarm() throws Exception {
		alarms.peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// Fails here if the receiver started anything other than AlarmService, before trying to
		// build it.
		assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1).get();
	}

	@Test
	public void scheduleReplacesAlarmWithRepeatingRtcAlarmCarryingTitleAndText() {
		proxy.scheduleNotifications(1000, 2000, "Old", "old");
		// The proxy reads the clock during the call, so bracketing the call bounds the trigger
		// time. For example, if before is 1000 and after is 1003, the trigger must fall between
		// 6000 and 6003.
		long before = Calendar.getInstance().getTimeInMillis();
		proxy.scheduleNotifications(5000, 60000, "Title", "Text");
		long after = Calendar.getInstance().getTimeInMillis();

		// Only one alarm may remain, so the alarm from the first schedule must be gone.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() >= before + 5000 && alarm.getTriggerAtMs() <= after + 5000);
		assertEquals(60000, alarm.getIntervalMs());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
		assertEquals("Title", intent.getStringExtra(NotificationUnityProxy.IntentExtraTitle));
		assertEquals("Text", intent.getStringExtra(NotificationUnityProxy.IntentExtraText));
	}

	@Test
	public void scheduleWithoutContextThrows() {
		// A freshly constructed proxy never had setContext called, so the test can check the
		// message thrown when no context is set.
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> new NotificationUnityProxy().scheduleNotifications(5000, 60000, "Title", "Text"));
		assertEquals("'context' not set.", e.getMessage());
	}

	@Test
	public void dueAlarmPostsOneNotificationThatOpensUnity() throws Exception {
		proxy.scheduleNotifications(5000, 60000, "Old", "old");
		deliverDueAlarm();
		// Rescheduling after a delivery makes the second delivery replace the first notification
		// rather than add one, which the size of 1 below then confirms.
		proxy.scheduleNotifications(5000, 60000, "Title", "Text");
		assertTrue(shadowOf(deliverDueAlarm()).isStoppedBySelf());

		assertEquals(1, bar.size());
		Notification n = bar.getNotification(NotificationUnityProxy.NotificationID);
		assertEquals("Title", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("Text", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals(R.drawable.app_icon, n.getSmallIcon().getResId());
		// The auto-cancel flag means the notification is dismissed when it is tapped.
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerNativeActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void cancelRemovesAlarmAndNotification() throws Exception {
		proxy.scheduleNotifications(5000, 60000, "Title", "Text");
		deliverDueAlarm();
		proxy.cancelAllNotifications();

		// A notification is delivered before cancelling, so this test checks that both the alarm
		// and the posted notification are removed.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(0, bar.size());
	}
}
