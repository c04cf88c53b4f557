/*
 * Posts one local notification each time AlarmReceiver starts it: onStartCommand reads the title
 * and text extras, builds a notification that opens the Unity activity when tapped, posts it under
 * the shared fixed ID and then stops itself.
 */
package com.melrilix.games.casualmahjong.nativelocalnotifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.melrilix.games.casualmahjong.R;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.Calendar;

public class AlarmService extends Service 
{
	@Override
	public void onCreate() 
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy() 
	{
	    super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Log.d(NotificationUnityProxy.LogTag, "[NotificationUnityProxy] AlarmService.onStartCommand");

		Context mContext = getApplicationContext();
	    Intent mIntent = new Intent(mContext, UnityGameActivityClass());
	    // With request code 0 and FLAG_CANCEL_CURRENT, any earlier matching pending intent is
	    // cancelled and replaced by a new one.
	    PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);

		Bundle mExtras = intent.getExtras();
	    mBuilder.setContentTitle(mExtras.getString(NotificationUnityProxy.IntentExtraTitle));
	    mBuilder.setContentText(mExtras.getString(NotificationUnityProxy.IntentExtraText));

	    mBuilder.setSmallIcon(notificationSmallIcon());
	    mBuilder.setContentIntent(mPendingIntent);
	    mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
	    // Tapping the notification both opens the activity and removes it from the bar.
	    mBuilder.setAutoCancel(true);

	    NotificationManager mNotificationManager = 
	    	    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	    
	    // Reusing NotificationID means a new post replaces the previous notification instead of
	    // adding another.
	    mNotificationManager.notify(
    	    		NotificationUnityProxy.NotificationID, 
    	    		mBuilder.build());
	    
	    Log.d(NotificationUnityProxy.LogTag, "[NotificationUnityProxy] NotificationManager.notify: " + Calendar.getInstance().getTime());
	    // stopSelf(startId) stops the service only if no later start request has arrived
	    // meanwhile.
	    stopSelf(startId);

		// Do not reschedule this service by its running
	    return START_NOT_STICKY;
	}
	
	Class<?> UnityGameActivityClass() {
		return UnityPlayerNativeActivity.class;
	}
	int notificationSmallIcon() {
		return R.drawable.app_icon;
	}
		
	@Override
	public IBinder onBind(Intent intent) { return null; }
}
