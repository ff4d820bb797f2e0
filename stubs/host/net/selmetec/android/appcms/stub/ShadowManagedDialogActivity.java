// Part of the stand-in device. Android's Activity.showDialog(id, args) asks onCreateDialog(id, args)
// for the dialog; Robolectric's shadow asks only onCreateDialog(id), so the app's dialogs (which it
// makes in the two-argument form) never showed. This runs the platform's own managed dialogs.
package net.selmetec.android.appcms.stub;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		return reflector(PlatformDialogs.class, activity).showDialog(id, args);
	}

	@Implementation
	@Override
	protected void dismissDialog(int id) {
		reflector(PlatformDialogs.class, activity).dismissDialog(id);
	}

	@ForType(Activity.class)
	interface PlatformDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);
	}
}
