package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;

/**
 * Stand-in for the MiPush client SDK, which no registry serves here. There is no push server to
 * register with, so registerPush answers at once the way the service does: a "register" command
 * result (result code 0, a registration id made from the app id) broadcast to the app's own
 * PushMessageReceiver, under the app's MIPUSH_RECEIVE permission.
 */
public class MiPushClient {

	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";

	public static void registerPush(Context context, String appId, String appKey) {
		MiPushCommandMessage result = new MiPushCommandMessage(COMMAND_REGISTER,
				Collections.singletonList("reg-" + appId), 0);
		Intent intent = new Intent(PushMessageReceiver.ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, result);
		context.sendBroadcast(intent, context.getPackageName() + ".permission.MIPUSH_RECEIVE");
	}
}
