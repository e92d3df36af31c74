/*
 * When the boot-completed broadcast arrives, starts PushService with action "rmlt.START" from a
 * new thread. Any other action reaching this receiver is ignored.
 */
package com.drabetro.service.rmlt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootBroadCastReceiver extends BroadcastReceiver {
	public static final String ACTION = "android.intent.action.BOOT_COMPLETED";
	@Override
	public void onReceive(final Context context, final Intent intent) {
		new Thread(){
			public void run() {
				if ( intent.getAction().equals(ACTION)){
					Log.d("TAG", "ok");
					Intent myIntent = new Intent(context,PushService.class);
					myIntent.setAction("rmlt.START");
					context.startService(myIntent);
				}				
			}
		}.start();
	}
}
