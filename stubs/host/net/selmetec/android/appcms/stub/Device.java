// Stand-in for the device that runs the app, played in Robolectric: the launcher that creates the
// launcher activity, the activity stack that opens the activity asked for and hands its result
// back, Google's C2DM service that answers REGISTER with a REGISTRATION broadcast, and the main
// looper. It does the device's part and no more.
package net.selmetec.android.appcms.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.selmetec.android.appcms.MainActivity;
import net.selmetec.android.appcms.PreparationActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class Device {
	public static final String C2DM = "com.google.android.c2dm.intent.";

	public final ActivityController<MainActivity> main;
	private ActivityController<PreparationActivity> splash;
	private ShadowActivity.IntentForResult splashRequest;
	/** The id that the push service gave on REGISTER; null until then. */
	public String registrationId;

	/** Starts MainActivity as the launcher (or a notification) does, and the splash it asks for. */
	public Device(Intent intent) {
		main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		splashRequest = shadowOf(main.get()).getNextStartedActivityForResult();
		if (splashRequest != null) {
			splash = Robolectric.buildActivity(PreparationActivity.class, splashRequest.intent).setup();
			main.pause();
		}
	}

	public static Device launch() {
		return new Device(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	public MainActivity app() {
		return main.get();
	}

	/** The splash while it is open, else null. */
	public Activity splash() {
		return splash == null ? null : splash.get();
	}

	/** The state of the app's last INIT_STATE broadcast, 0 before it sent one. */
	public int initState() {
		int state = 0;
		for (Intent sent : shadowOf(app().getApplication()).getBroadcastIntents()) {
			if (sent.getAction().equals(app().getPackageName() + ".INIT_STATE")) {
				state = sent.getIntExtra("state", 0);
			}
		}
		return state;
	}

	/** Plays the device's part until done holds; false if it still doesn't after timeoutMs. */
	public boolean runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			answerPushService();
			closeFinishedSplash();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return true;
	}

	private void answerPushService() {
		Intent service = shadowOf(app().getApplication()).getNextStartedService();
		if (service != null && service.getAction().equals(C2DM + "REGISTER")) {
			registrationId = UUID.randomUUID().toString();
			app().sendBroadcast(new Intent(C2DM + "REGISTRATION")
					.addCategory(app().getPackageName())
					.putExtra("registration_id", registrationId));
		}
	}

	private void closeFinishedSplash() {
		if (splash != null && splash.get().isFinishing()) {
			ShadowActivity finished = shadowOf(splash.get());
			splash.pause().stop().destroy();
			splash = null;
			shadowOf(app()).receiveResult(splashRequest.intent, finished.getResultCode(), finished.getResultIntent());
			main.resume();
		}
	}
}
