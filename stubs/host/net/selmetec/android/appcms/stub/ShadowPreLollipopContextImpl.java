// Part of the stand-in device. Android refuses an implicit service intent only from apps that
// target Lollipop (21) or later; Robolectric refuses it from every app. This keeps the platform's
// rule, so the app's C2DM REGISTER intent (its target is below 21) reaches the push service.
package net.selmetec.android.appcms.stub;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowPreLollipopContextImpl extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
