/*
 * Exercises the profile dialog shown after start-up: four spinners with code ids 90 to 93 and a
 * date field, saved into CmsServer's profiles map under the device UUID. The @Before waits until
 * the splash is gone and a showing dialog holds a Spinner at id 90. Every helper then works on
 * that dialog and idles the main looper after each step, so listeners and dialogs settle before
 * the next check.
 */
package net.selmetec.android.appcms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;

import java.util.Map;

import net.selmetec.android.appcms.a312.R;
import net.selmetec.android.appcms.common.DeviceUuidFactory;
import net.selmetec.android.appcms.stub.Device;
import net.selmetec.android.appcms.ui.UserPropertyModal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTest {
	private Device device;
	private Dialog profile;

	@Before
	public void openProfile() throws Exception {
		device = started();
		assertTrue(device.runUntil(() -> device.splash() == null && profileDialog() != null, 15000));
		profile = profileDialog();
	}

	private static Dialog profileDialog() {
		Dialog latest = ShadowDialog.getLatestDialog();
		// Only a showing dialog with a Spinner at id 90 counts. Date pickers and alerts that
		// become the latest dialog are therefore not mistaken for the profile.
		return latest != null && latest.isShowing() && latest.findViewById(90) instanceof Spinner ? latest : null;
	}

	private void choose(int codeId, int position) {
		((Spinner) profile.findViewById(codeId)).setSelection(position);
		idle();
	}

	/**
	 * Picks position 1 on each spinner, since position 0 is the placeholder, then touches the date
	 * field to open the picker. updateDate takes a zero-based month, so 4 becomes May and the
	 * saved date reads 1985-05-09.
	 */
	private void answerAll() {
		for (int codeId = 90; codeId <= 93; codeId++) {
			choose(codeId, 1);
		}
		profile.findViewById(UserPropertyModal.DATE_PICKER_ID).dispatchTouchEvent(
				MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1985, 4, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void save() {
		profile.findViewById(UserPropertyModal.SAVE_BUTTON_ID).performClick();
		idle();
	}

	@Test
	public void aCompleteProfileIsSavedTheDialogClosesThePageReloadsAndItIsNotAskedAgain() throws Exception {
		// Three entries: the placeholder plus two answers.
		assertEquals(3, ((Spinner) profile.findViewById(90)).getCount());
		answerAll();
		save();
		assertTrue(device.runUntil(() -> !profile.isShowing(), 10000));
		Map<String, String> kept = server.profiles.get(DeviceUuidFactory.getDeviceUuid(device.app()));
		// Five saved values: the four spinners, 90 to 93, plus the date under 94.
		assertEquals(5, kept.size());
		assertEquals("1", kept.get("90"));
		assertEquals("1985-05-09", kept.get("94"));
		assertEquals(1, shadowOf(shownPage(device.app())).getReloadInvocations());

		Device again = started();
		// On the second start the profile is already saved, so no profile dialog appears within
		// six seconds.
		assertFalse(again.runUntil(() -> again.splash() == null && profileDialog() != null, 6000));
	}

	@Test
	public void savingWithAnUnansweredQuestionShowsTheRegistrationError() {
		for (int codeId = 90; codeId <= 93; codeId++) {
			choose(codeId, 1);
		}
		save();
		assertRegistrationError();
	}

	@Test
	public void choosingThePlaceholderAgainCountsAsUnanswered() {
		answerAll();
		choose(92, 0);
		save();
		assertRegistrationError();
	}

	private void assertRegistrationError() {
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals(device.app().getString(R.string.dialog_msg_reg_profile_error), shadowOf(error).getMessage());
		assertTrue(profile.isShowing());
		// An error sends nothing to the server, so the profiles map has no entry for this device's
		// UUID.
		assertFalse(server.profiles.containsKey(DeviceUuidFactory.getDeviceUuid(device.app())));
	}
}
