/*
 * Covers the start-up path: building headers and tabs from the agency answer, opening the top
 * page, keeping the same device UUID across starts, and failing when the server cannot be reached.
 * Each test launches through AppTest.started, then reads views, files and preferences.
 */
package net.selmetec.android.appcms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;

import net.selmetec.android.appcms.a312.R;
import net.selmetec.android.appcms.common.Constants;
import net.selmetec.android.appcms.stub.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartUpTest extends AppTest {
	@Test
	public void startUpBuildsTheTabsOpensTheTopPageAndClosesTheSplashAfterThreeSeconds() throws Exception {
		long begin = System.currentTimeMillis();
		Device device = started();
		MainActivity app = device.app();
		// Init state 1 marks a successful start; the failure test below expects 2.
		assertEquals(1, device.initState());
		ViewGroup header = area(app, "area_header");
		// Header children hold one title per menu, with the top page's title at index 4 and the
		// ImageButton at 5. The tab bar has four buttons because the top menu has none.
		assertEquals("お知らせ", ((TextView) header.getChildAt(0)).getText().toString());
		assertEquals("アクセス", ((TextView) header.getChildAt(3)).getText().toString());
		assertEquals(Constants.TOP_NAME, ((TextView) header.getChildAt(4)).getText().toString());
		assertTrue(header.getChildAt(5) instanceof ImageButton);
		assertEquals(4, area(app, "area_tabMenu").getChildCount());
		assertEquals(area(app, "area_body").getChildAt(4), shownPage(app));
		assertEquals("http://web.service.example/main/top/312", shadowOf(shownPage(app)).getLastLoadedUrl());
		// Menu images are saved into the files folder during start-up, such as this pressed image.
		assertTrue(new File(app.getFilesDir(), "access_pressed.png").isFile());

		assertTrue(device.runUntil(() -> device.splash() == null, 10000));
		// The splash stays for at least three seconds from launch, even when start-up finishes
		// sooner.
		assertTrue(System.currentTimeMillis() - begin >= 3000);
		assertFalse(app.isFinishing());
	}

	@Test
	public void everyStartSendsTheSameDeviceUuid() throws Exception {
		started();
		String userId = prefs().getString("user_id", null);
		started();
		// An unchanged user_id after a second start shows that the server saw the same device
		// UUID.
		assertEquals(userId, prefs().getString("user_id", null));
	}

	@Test
	public void anUnreachableServerShowsTheErrorDialogAndFinishes() throws Exception {
		// Requests go to a port that was bound and then closed, so the connection fails. The old
		// value is restored in finally so later tests reach the server.
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		Device device;
		try {
			device = started();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// State 2 marks failure: the activity finishes and shows the error dialog.
		assertEquals(2, device.initState());
		assertTrue(device.app().isFinishing());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals(device.app().getString(R.string.dialog_msg_error), shadowOf(error).getMessage());
	}
}
