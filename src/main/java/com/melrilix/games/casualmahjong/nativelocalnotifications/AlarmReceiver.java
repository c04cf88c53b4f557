/*
 * Receives the broadcast fired by the repeating alarm from NotificationUnityProxy and starts
 * AlarmService, passing on the title and text extras it turns into a notification.
 */
package com.melrilix.games.casualmahjong.nativelocalnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(NotificationUnityProxy.LogTag, "[NotificationUnityProxy] AlarmReceiver.onReceive");
		// Only the two named extras are copied into the new explicit intent.
		Intent mIntent = new Intent(context, AlarmService.class);
		Bundle mExtras = intent.getExtras();
		mIntent.putExtra(NotificationUnityProxy.IntentExtraTitle, mExtras.getString(NotificationUnityProxy.IntentExtraTitle));
		mIntent.putExtra(NotificationUnityProxy.IntentExtraText, mExtras.getString(NotificationUnityProxy.IntentExtraText));
		context.startService(mIntent);
	}
}
