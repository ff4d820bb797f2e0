/*
 * Checks push registration at start-up and the handling of an incoming push message. The user id
 * and registration state are read back from default shared preferences under user_id,
 * registration_id and is_saved. They are compared with CmsServer's pushIds map, keyed by that user
 * id.
 */
package net.selmetec.android.appcms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import net.selmetec.android.appcms.stub.Device;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppTest {
	private int userId() {
		// user_id is stored as a string, so it is parsed; it defaults to 0 when missing.
		return Integer.parseInt(prefs().getString("user_id", "0"));
	}

	@Test
	public void withoutAnIdStartUpRegistersStoresAndReportsIt() throws Exception {
		Device device = started();
		assertTrue(device.runUntil(() -> prefs().getBoolean("is_saved", false), 10000));
		// With no stored id, the Device hands out a registrationId. That id is both stored and
		// reported to the server.
		assertEquals(device.registrationId, prefs().getString("registration_id", null));
		assertEquals(device.registrationId, server.pushIds.get(userId()));
	}

	@Test
	public void aStoredButUnreportedIdIsReportedAtStartUp() throws Exception {
		prefs().edit().putString("registration_id", "kept-id").commit();
		Device device = started();
		assertTrue(device.runUntil(() -> prefs().getBoolean("is_saved", false), 10000));
		// A stored id skips registration, so the Device's registrationId stays null, yet the kept
		// id is still reported.
		assertNull(device.registrationId);
		assertEquals("kept-id", server.pushIds.get(userId()));
	}

	@Test
	public void aMessageNotifiesAndItsNotificationOpensTheMenuAndUrl() throws Exception {
		// The RECEIVE broadcast carries title, msg, url and index. The message shows as a toast
		// and as a notification whose content intent targets MainActivity.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Device.C2DM + "RECEIVE")
				.putExtra("title", "お知らせ").putExtra("msg", "新しいクーポンがあります")
				.putExtra("url", "/main/page/312/2?c=5").putExtra("index", "1"));
		idle();
		assertEquals("新しいクーポンがあります", ShadowToast.getTextOfLatestToast());
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

		// Starting from the notification's intent opens tab index 1, which is body child 1. It
		// loads the message's url joined to the web host instead of the tab's own page.
		Device device = new Device(open);
		assertTrue(device.runUntil(() -> device.initState() != 0, 30000));
		MainActivity app = device.app();
		assertEquals(area(app, "area_body").getChildAt(1), shownPage(app));
		assertEquals("http://web.service.example/main/page/312/2?c=5", shadowOf(shownPage(app)).getLastLoadedUrl());

		// A new intent to the running activity uses the menuIndex and customUrl extras: it
		// switches to tab 3 and loads that URL.
		device.main.newIntent(new Intent(open).putExtra("menuIndex", 3).putExtra("customUrl", "/main/page/312/4?c=6"));
		assertEquals(area(app, "area_body").getChildAt(3), shownPage(app));
		assertEquals("http://web.service.example/main/page/312/4?c=6", shadowOf(shownPage(app)).getLastLoadedUrl());
	}
}
