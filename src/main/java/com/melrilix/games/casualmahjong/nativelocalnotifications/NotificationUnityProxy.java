/*
 * Singleton entry point called from Unity to schedule and cancel a repeating local notification.
 * scheduleNotifications stores the delays, title and text and registers a wall-clock repeating
 * alarm whose broadcast goes to AlarmReceiver; cancelAllNotifications cancels that alarm and
 * clears posted notifications. setContext must be called first, since both paths use the stored
 * context.
 */
package com.melrilix.games.casualmahjong.nativelocalnotifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class NotificationUnityProxy {
    
	public static final String IntentExtraTitle = "Title";
	public static final String IntentExtraText = "Text";
	public static final String LogTag = "Unity";
	
    /**
     * Set by the constructor, so the most recently constructed object is the one instance()
     * returns.
     */
    static NotificationUnityProxy instance = null;    
    Context context;	    
    
    String title;
    String text;	
    
    public static final int NotificationID = 1;
    
	int initialMillisecondsInterval;
	int repeatMillisecondsInterval;
	
    public NotificationUnityProxy () {
    	instance = this;
    }

    public static NotificationUnityProxy instance() {
    	if (instance == null) {
    		instance = new NotificationUnityProxy();
    	}
    	
    	return instance;
    }

	public void setContext(Context ctx) {
		context = ctx;
	}
	
	public void scheduleNotifications(
			int initialMillisecondsInterval, 
			int repeatMillisecondsInterval, 
			String title, 
			String text) 
	{
		if (this.context == null) {
			throw new IllegalArgumentException("'context' not set.");
		}
				
		this.initialMillisecondsInterval = initialMillisecondsInterval;
		this.repeatMillisecondsInterval = repeatMillisecondsInterval;		
		this.title = title;
		this.text = text;
		
		setAlarm();
	}
	
	public void cancelAllNotifications()
	{
		Log.d(NotificationUnityProxy.LogTag, "[NotificationUnityProxy] cancelAllNotifications: ");
		
		//	cancel any future alarms
		cancelAlarm();
		
		//	clear any notifications currently in the notification bar 
	    NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    mNM.cancelAll();
	}

	private void cancelAlarm()
	{
		// A pending intent built the same way matches the scheduled one, because matching ignores
		// extras, so the alarm is found even after title or text change.
		PendingIntent pi = 	MakeAlarmPendingIntent();
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(
	                Context.ALARM_SERVICE);
		alarmMgr.cancel(pi);
		
		Log.d(NotificationUnityProxy.LogTag, "[NotificationUnityProxy] cancelAlarm");
	}

	private void setAlarm()
	{				
		PendingIntent pi = 	MakeAlarmPendingIntent();
		
		Calendar calendar = Calendar.getInstance();
        // First fire time is now plus the initial delay; for example 60000 fires about a minute
        // from now.
        calendar.add(Calendar.MILLISECOND, this.initialMillisecondsInterval);
        
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
		// RTC uses wall-clock time and does not wake a sleeping device; setting an alarm with an
		// equal pending intent replaces any earlier one.
		alarmMgr.setRepeating(
				AlarmManager.RTC, 
				calendar.getTimeInMillis(),
				this.repeatMillisecondsInterval, 
				pi);
		
		Log.d(NotificationUnityProxy.LogTag, "[NotificationUnityProxy] setAlarm.currentTime:    " + Calendar.getInstance().getTime());
		Log.d(NotificationUnityProxy.LogTag, "[NotificationUnityProxy] setAlarm.alarmStartTime: " + calendar.getTime());
		Log.d(NotificationUnityProxy.LogTag, "[NotificationUnityProxy] setAlarm.repeatMillisecondsInterval: " + this.repeatMillisecondsInterval);
	}

	private PendingIntent MakeAlarmPendingIntent() {
		Intent mAlarmIntent = new Intent(context, AlarmReceiver.class);

		mAlarmIntent.putExtra(NotificationUnityProxy.IntentExtraTitle, title);
		mAlarmIntent.putExtra(NotificationUnityProxy.IntentExtraText, text);
		
		// FLAG_UPDATE_CURRENT keeps one pending intent for request code 0 and overwrites its
		// extras with the current title and text.
		return PendingIntent.getBroadcast(
				context, 
				0, 
				mAlarmIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
