package net.selmetec.android.appcms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.selmetec.android.appcms.stub.CmsServer;
import net.selmetec.android.appcms.stub.Device;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's jobs run against the stand-in server, with the stand-in device doing its part. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected CmsServer server;

	@Before
	public void startServer() throws Exception {
		server = CmsServer.start();
	}

	/** Launches the app and runs the device until the app has broadcast its init state. */
	protected static Device started() throws InterruptedException {
		Device device = Device.launch();
		assertTrue(device.runUntil(() -> device.initState() != 0, 30000));
		return device;
	}

	protected static ViewGroup area(MainActivity app, String name) {
		return (ViewGroup) app.findViewById(app.getIdentifier(name, "id"));
	}

	/** The page that the body area shows. */
	protected static WebView shownPage(MainActivity app) {
		ViewGroup body = area(app, "area_body");
		for (int i = 0; i < body.getChildCount(); i++) {
			if (body.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (WebView) body.getChildAt(i);
			}
		}
		return null;
	}

	protected static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
