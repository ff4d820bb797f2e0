/*
 * Drives the started app's main screen through its views and Robolectric shadows: tab switching
 * and reloads, back handling and the close confirmation, the link schemes of the WebView client,
 * the map with its location and sensor listeners, and page progress, alerts and errors. The
 * @Before launches the app with AppTest.started, which waits for an init state, then keeps the
 * MainActivity and its body area. Every test reads the shown page from that body. Body children
 * line up with menu indexes, and the top page sits at index 4 after the four tab pages.
 */
package net.selmetec.android.appcms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.net.URLEncoder;

import net.selmetec.android.appcms.a312.R;
import net.selmetec.android.appcms.common.Constants;
import net.selmetec.android.appcms.stub.Device;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

public class MainScreenTest extends AppTest {
	private Device device;
	private MainActivity app;
	private ViewGroup body;

	@Before
	public void startApp() throws Exception {
		device = started();
		app = device.app();
		body = area(app, "area_body");
	}

	@Test
	public void tabsShowTheirPageLoadItOnceReloadWhenTappedAgainAndHomeOpensTheTopPage() {
		ViewGroup tabs = area(app, "area_tabMenu");
		WebView news = (WebView) body.getChildAt(0);
		// Clicking the first tab shows body child 0 and loads its page. Header child 0 is that
		// tab's title, and header child 4, the top page's title, stays hidden while a tab page
		// shows.
		tabs.getChildAt(0).performClick();
		assertEquals(news, shownPage(app));
		assertEquals(View.VISIBLE, area(app, "area_header").getChildAt(0).getVisibility());
		assertEquals(View.GONE, area(app, "area_header").getChildAt(4).getVisibility());
		assertEquals(Constants.WEB_HOST + "/main/page/312/1", shadowOf(news).getLastLoadedUrl());
		// Switching away and back must not reload, because a page loads only once, on first
		// selection. Only a click on the tab already shown calls reload, which is why the count
		// goes from 0 to 1.
		tabs.getChildAt(1).performClick();
		tabs.getChildAt(0).performClick();
		assertEquals(0, shadowOf(news).getReloadInvocations());
		tabs.getChildAt(0).performClick();
		assertEquals(1, shadowOf(news).getReloadInvocations());

		// Header child 5 is the ImageButton. Clicking it brings back the top page at body child 4.
		area(app, "area_header").getChildAt(5).performClick();
		assertEquals(body.getChildAt(4), shownPage(app));
	}

	@Test
	public void backGoesBackInThePageThenAsksBeforeClosing() {
		WebView page = shownPage(app);
		// When the page has history, back goes back in the page. Without history, back opens the
		// close confirmation.
		shadowOf(page).setCanGoBack(true);
		app.onBackPressed();
		assertEquals(1, shadowOf(page).getGoBackInvocations());

		shadowOf(page).setCanGoBack(false);
		app.onBackPressed();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dialog_msg_close), shadowOf(confirm).getMessage());
		// The negative button only closes the dialog. idle runs the main looper so the dismissal
		// has happened before the checks.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(confirm.isShowing());
		assertFalse(app.isFinishing());
		// A further back press asks again, and the positive button finishes the activity.
		app.onBackPressed();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(app.isFinishing());
	}

	@Test
	public void linksStayInTheViewSendMailSwitchTabsOrOpenAViewIntent() throws Exception {
		WebView page = shownPage(app);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// Returning false keeps an http link inside the WebView. The custom schemes below return
		// true or start an activity.
		assertFalse(client.shouldOverrideUrlLoading(page, "http://web.service.example/main/news/1"));

		// The mail scheme carries the URL-encoded subject and body, split at '&'. The app decodes
		// both into an ACTION_SEND intent, so the '+' that URLEncoder made from the space comes
		// back as a plain space.
		assertTrue(client.shouldOverrideUrlLoading(page, "mail:" + URLEncoder.encode("件名", "UTF-8") + "&" + URLEncoder.encode("本 文", "UTF-8")));
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("件名", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("本 文", mail.getStringExtra(Intent.EXTRA_TEXT));

		// The menu scheme switches to tab index 2, which is body child 2. Its URL ends in /3
		// because tab 0 loads /1.
		assertTrue(client.shouldOverrideUrlLoading(page, "menu:2"));
		assertEquals(body.getChildAt(2), shownPage(app));
		assertEquals(Constants.WEB_HOST + "/main/page/312/3", shadowOf(shownPage(app)).getLastLoadedUrl());

		// The external scheme has its prefix stripped and opens the rest in a view intent. A tel
		// link goes unchanged into ACTION_VIEW.
		client.shouldOverrideUrlLoading(page, "external:http://shop.example/item?id=1");
		assertEquals(Uri.parse("http://shop.example/item?id=1"), shadowOf(app).getNextStartedActivity().getData());
		client.shouldOverrideUrlLoading(page, "tel:0312345678");
		Intent tel = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tel.getAction());
		assertEquals(Uri.parse("tel:0312345678"), tel.getData());
	}

	@Test
	public void mapLinkShowsMarkersWhoseDetailLoadsTheirLinkAndBackHidesTheMap() throws Exception {
		// An orientation sensor is added so the map can register a sensor listener, which the test
		// counts below.
		SensorManager sensors = (SensorManager) app.getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		LocationManager location = app.getSystemService(LocationManager.class);
		WebView page = shownPage(app);
		// The map payload is URL-encoded JSON in the form mapInfoParser reads: status OK plus two
		// places, each with link, title, address, lat and lng.
		String json = "{\"status\":\"OK\",\"contents\":["
				+ "{\"link\":\"/shop/1\",\"title\":\"本店\",\"address\":\"千代田区1-1\",\"lat\":35.68,\"lng\":139.76},"
				+ "{\"link\":\"/shop/2\",\"title\":\"駅前店\",\"address\":\"港区2-2\",\"lat\":35.65,\"lng\":139.74}]}";
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "map:" + URLEncoder.encode(json, "UTF-8")));
		MapView map = (MapView) app.findViewById(app.getIdentifier("mapView", "id"));
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(View.GONE, page.getVisibility());
		// The map gets two overlays. The second holds one marker per place, so it holds two
		// markers.
		assertEquals(2, map.getOverlays().size());
		ItemizedOverlay<?> markers = (ItemizedOverlay<?>) map.getOverlays().get(1);
		assertEquals(2, markers.size());

		// Both listeners follow the activity while the map shows: onPause removes them and
		// onResume adds them back.
		assertFalse(shadowOf(location).getLocationUpdateListeners().isEmpty());
		assertEquals(1, shadowOf(sensors).getListeners().size());
		app.onPause();
		assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		app.onResume();
		assertFalse(shadowOf(location).getLocationUpdateListeners().isEmpty());
		assertEquals(1, shadowOf(sensors).getListeners().size());

		// The tap uses the second place in microdegrees, 35.65 * 1E6 = 35650000 and 139.74 * 1E6 =
		// 139740000. It opens a detail dialog with that place's title and address.
		assertTrue(markers.onTap(new GeoPoint((int) (35.65 * 1E6), (int) (139.74 * 1E6)), map));
		AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("駅前店", shadowOf(detail).getTitle());
		assertEquals("港区2-2", shadowOf(detail).getMessage());
		detail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(View.GONE, map.getVisibility());
		assertEquals("http://web.service.example/shop/2", shadowOf(page).getLastLoadedUrl());
		assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "map:" + URLEncoder.encode(json, "UTF-8"));
		assertEquals(View.VISIBLE, map.getVisibility());
		// While the map shows, back hides it and brings the page back; it does not go back in
		// history or ask to close.
		app.onBackPressed();
		assertEquals(View.GONE, map.getVisibility());
		assertEquals(page, shownPage(app));

		// turned with the map showing: the new activity starts with its map hidden
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "map:" + URLEncoder.encode(json, "UTF-8"));
		// Passes as long as recreate, pause and resume run without throwing; no assertion follows.
		device.main.recreate().pause().resume();
	}

	@Test
	public void pageLoadsShowProgressAlertsBecomeDialogsAndErrorsShowTheErrorPage() {
		WebView page = shownPage(app);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// A finish with no progress showing comes first and must not fail. onPageStarted then
		// shows a progress dialog, and the next onPageFinished dismisses it.
		client.onPageFinished(page, "http://web.service.example/a");
		client.onPageStarted(page, "http://web.service.example/a", null);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		client.onPageFinished(page, "http://web.service.example/a");
		assertFalse(progress.isShowing());

		boolean[] confirmed = {false};
		// The callback records the result, so confirmed[0] turns true only when the alert's
		// positive button confirms it.
		JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
		// onJsAlert returns true, and the message shows in the app's own AlertDialog.
		assertTrue(shadowOf(page).getWebChromeClient().onJsAlert(page, "http://web.service.example/a", "保存しました", result));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("保存しました", shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(confirmed[0]);

		// A load error such as a failed host lookup replaces the page with Constants.ERROR_URI.
		client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://web.service.example/a");
		assertEquals(Constants.ERROR_URI, shadowOf(page).getLastLoadedUrl());
	}
}
