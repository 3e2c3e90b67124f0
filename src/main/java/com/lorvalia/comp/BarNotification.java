/*
 * Posts a status-bar notification that opens MainActivity when tapped, passing a "to" extra chosen
 * by the types argument. Every notification uses the same fixed id, so a new one replaces the
 * previous one instead of stacking.
 */
package com.lorvalia.comp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvefen.MainActivity;

/**
 * App推送消息通知栏
 *
 */
public class BarNotification {
	int notification_id = 19172439;
	NotificationManager nm;
	Context context;

	
	public BarNotification(Context ctx) {
		this.context = ctx;
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public void showNotification(int iconId, String tickerText, String title, String detail, int types) {
		
		Notification notification = new Notification(iconId, tickerText, System.currentTimeMillis());
		// Auto-cancel removes the notification once the user taps it; DEFAULT_ALL uses the system
		// default sound, vibration and lights.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;
		
		PendingIntent pt;
		// Type 2 asks MainActivity to open with "to" set to zdg; every other type sends "index".
		if(types == 2)
		{
			Intent intent = new Intent(context, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("to", "zdg");
			intent.putExtras(bundle);
			
			// Each branch has its own request code, so the system never hands back the other
			// branch's PendingIntent with its extras.
			pt = PendingIntent.getActivity(context, 2, intent, 0);
		}
		else
		{
			Intent intent = new Intent(context, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("to", "index");
			intent.putExtras(bundle);
			
			pt = PendingIntent.getActivity(context, 0, intent, 0);
		}
		
		// Attaches the title, detail text and tap intent before the notification is posted.
		notification.setLatestEventInfo(context, title, detail, pt);

		nm.notify(notification_id, notification);
	}

	
}
