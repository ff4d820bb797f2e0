// The start: runs the app in Robolectric, its host here, against the stand-in CMS server, with the
// stand-in device doing the device's part. Prints what the screen holds and saves screenshots of
// the main window and the profile dialog under target/. Run by the README's start command.
package net.selmetec.android.appcms.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.selmetec.android.appcms.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		CmsServer.start();
		Device device = Device.launch();
		MainActivity app = device.app();
		device.runUntil(() -> device.initState() != 0, 30000);
		System.out.println("Init state: " + device.initState());
		device.runUntil(() -> device.splash() == null && profileDialog() != null, 15000);

		ViewGroup header = (ViewGroup) app.findViewById(app.getIdentifier("area_header", "id"));
		List<String> tabs = new ArrayList<String>();
		for (TextView name : views(header, TextView.class)) {
			tabs.add(name.getText().toString());
		}
		System.out.println("Tabs: " + String.join(" | ", tabs));
		for (WebView page : views(app.findViewById(app.getIdentifier("area_body", "id")), WebView.class)) {
			if (page.getVisibility() == View.VISIBLE) {
				System.out.println("Shown page: " + shadowOf(page).getLastLoadedUrl());
			}
		}
		System.out.println("Push registration id: " + device.registrationId);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("Dialog open: " + describe(dialog));
			}
		}
		screenshot(app.getWindow().getDecorView(), "target/screenshot-main.png");
		if (profileDialog() != null) {
			screenshot(profileDialog().getWindow().getDecorView(), "target/screenshot-profile.png");
		}
	}

	/** The profile dialog while it is open: the one that holds the spinners. */
	private static Dialog profileDialog() {
		Dialog latest = ShadowDialog.getLatestDialog();
		return latest != null && latest.isShowing()
				&& !views(latest.getWindow().getDecorView(), Spinner.class).isEmpty() ? latest : null;
	}

	private static String describe(Dialog dialog) {
		if (dialog instanceof AlertDialog) {
			return shadowOf((AlertDialog) dialog).getMessage().toString();
		}
		if (!views(dialog.getWindow().getDecorView(), ProgressBar.class).isEmpty()) {
			return "(progress)";
		}
		StringBuilder text = new StringBuilder(String.valueOf(shadowOf(dialog).getTitle()));
		for (View view : views(dialog.getWindow().getDecorView(), View.class)) {
			if (view instanceof TextView && view.getParent() instanceof android.widget.TableRow) {
				text.append("\n  ").append(((TextView) view).getText()).append(((TextView) view).getHint() == null ? "" : " " + ((TextView) view).getHint());
			} else if (view instanceof Spinner) {
				Spinner spinner = (Spinner) view;
				text.append(":");
				for (int i = 0; i < spinner.getCount(); i++) {
					text.append(" [").append(spinner.getItemAtPosition(i)).append("]");
				}
			}
		}
		return text.toString();
	}

	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	private static void screenshot(View view, String file) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
	}
}
