/*
 * Checks what the app's MiPush receiver keeps from the broadcasts it gets. deliver sends the
 * receiver action with one extra under the push permission, then idles the main looper so the
 * receiver runs before any assertion. kept reads the receiver's fields by reflection. The test is
 * a single sequence in which each step starts from the state the previous step left.
 */
package com.galvefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.Serializable;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void deliver(String extra, Serializable value) {
		// The broadcast is limited to this app's package and sent with the MIPUSH_RECEIVE
		// permission.
		Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName()).putExtra(extra, value);
		app.sendBroadcast(intent, Manifest.permission.MIPUSH_RECEIVE);
		// Broadcasts are dispatched on the main looper, so idling it runs the receiver before the
		// caller reads its fields.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void command(String command, long code, String... args) {
		deliver(PushMessageReceiver.EXTRA_COMMAND, new MiPushCommandMessage(command, Arrays.asList(args), code));
	}

	private Object kept(String field) {
		// Takes the first receiver registered for the action and reads the field by reflection.
		Object receiver = shadowOf(app).getReceiversForIntent(new Intent(PushMessageReceiver.ACTION)).get(0);
		return ReflectionHelpers.getField(receiver, field);
	}

	@Test
	public void receiverKeepsRegistrationMessagesAndCommandResults() {
		MiPushClient.registerPush(app, "app-1", "key-1");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("reg-app-1", kept("mRegId"));
		// A register command with a nonzero code does not replace the kept registration id.
		command("register", 70000001, "reg-other");
		assertEquals("reg-app-1", kept("mRegId"));

		// A message with a non-empty topic sets mMessage and mTopic but leaves mAlias unset, while
		// a message with an empty topic stores its alias.
		deliver(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage("今日上新", "news", "vip"));
		assertEquals("今日上新", kept("mMessage"));
		assertEquals("news", kept("mTopic"));
		assertEquals(null, kept("mAlias"));
		deliver(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage("限时促销", "", "vip"));
		assertEquals("vip", kept("mAlias"));

		// A command with code 0 stores its first argument: both alias commands into mAlias and
		// both topic commands into mTopic, while code 1 leaves mTopic as it was.
		command("set-alias", 0, "buyer");
		assertEquals("buyer", kept("mAlias"));
		command("unset-alias", 0, "old");
		assertEquals("old", kept("mAlias"));
		command(MiPushClient.COMMAND_SUBSCRIBE_TOPIC, 0, "sale");
		assertEquals("sale", kept("mTopic"));
		command(MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC, 0, "gone");
		assertEquals("gone", kept("mTopic"));
		command(MiPushClient.COMMAND_SUBSCRIBE_TOPIC, 1, "refused");
		assertEquals("gone", kept("mTopic"));
		// accept-time stores both of its arguments, as the start and end times.
		command("accept-time", 0, "08:00", "22:00");
		assertEquals("08:00 22:00", kept("mStartTime") + " " + kept("mEndTime"));
	}
}
