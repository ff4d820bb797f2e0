/*
 * Base for the app's map screens that builds dialogs by id for the Activity dialog cache, looks up
 * resources by name and logs stack traces. customShowDialog and customDismissDialog share mTimer
 * under the instance lock, so a shown dialog closes itself after 30 seconds unless dismissed
 * first. onCreate fills the static density factor sDpRate that sizes the progress spinner.
 */
package net.selmetec.android.appcms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.maps.MapActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Timer;
import java.util.TimerTask;

import net.selmetec.android.appcms.common.Constants;
import net.selmetec.android.appcms.ui.UserPropertyModal;

public class BaseActivity extends MapActivity {
	public static final int DIALOG_DEFAULT_PROGRESS = 0;
	public static final int DIALOG_CONFIRM_CLOSE    = 1;
	public static final int DIALOG_INITIALIZATION_ERROR = 2;
	/**
	 * Pending auto-dismiss timer, or null when none is scheduled; read and written only inside the
	 * synchronized show/dismiss pair.
	 */
	private Timer mTimer;

	/**
	 * Pixels per dp, shared by all instances; 0 means not yet measured.
	 */
	public static float sDpRate = 0;

	/**
	 * Receives the picked date, so it must be set before the date picker's callback fires.
	 */
	UserPropertyModal userPropertyModal;

	/**
	 * The framework calls this the first time an id is shown and caches the result, so later shows
	 * reuse the same dialog; unknown ids return null.
	 */
	protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch(id) {
        case DIALOG_DEFAULT_PROGRESS:
        	dialog = new Dialog(BaseActivity.this, getIdentifier("newDialog", "style"));
			dialog.setCancelable(false);
			ProgressBar pb = new ProgressBar(this);
			// 10dp of padding converted to pixels, e.g. sDpRate 1.5 gives (int)15.0 = 15px per
			// side.
			pb.setPadding((int)(sDpRate * 10), (int)(sDpRate * 10), (int)(sDpRate * 10), (int)(sDpRate * 10));
			dialog.addContentView(pb, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        	break;
        case DIALOG_CONFIRM_CLOSE:
            // Create our AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getIdentifier("dialog_msg_close", "string"));
            builder.setPositiveButton(getIdentifier("dialog_msg_ok", "string"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // アプリケーションを終了させる
                	finish();
                }
            });
            builder.setNegativeButton(getIdentifier("dialog_msg_cancel", "string"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog = builder.create();
        	break;
        case DIALOG_INITIALIZATION_ERROR:
        	AlertDialog.Builder errorBuilder = new AlertDialog.Builder(BaseActivity.this);
        	errorBuilder.setMessage(getIdentifier("dialog_msg_error", "string"));
        	errorBuilder.setPositiveButton(getIdentifier("dialog_msg_ok", "string"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	finish();
                }
            });
        	dialog = errorBuilder.create();
        	dialog.setCancelable(false);
        	break;
        // Needs args holding "month" and "day", with month 0-based as DatePickerDialog expects;
        // the year always starts at 2000.
        case UserPropertyModal.DATE_PICKER_ID:
        	DatePickerDialog.OnDateSetListener dateSetListener =
        		new DatePickerDialog.OnDateSetListener() {
        			public void onDateSet(DatePicker view, int year,
        								  int monthOfYear, int dayOfMonth) {
        				userPropertyModal.updateDisplay(year, monthOfYear, dayOfMonth);
                    }
                };
            dialog = new DatePickerDialog(
                BaseActivity.this,
                dateSetListener,
                2000, args.getInt("month"), args.getInt("day"));
        	break;
        case UserPropertyModal.FLAG_ERROR_VALIDATE:
        	AlertDialog.Builder validateErrorBuilder = new AlertDialog.Builder(BaseActivity.this);
        	validateErrorBuilder.setMessage(getIdentifier("dialog_msg_reg_profile_error", "string"));
        	validateErrorBuilder.setPositiveButton(getIdentifier("dialog_msg_ok", "string"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        	dialog = validateErrorBuilder.create();
        	dialog.setCancelable(false);
        	break;
        default:
            dialog = null;
        }
        return dialog;
	}

	// 30秒経過したらダイアログを自動で閉じる
	public synchronized void customShowDialog(final int id) {
		showDialog(id);
		// Only a call with no pending timer schedules one, so a second show within the 30 seconds
		// reuses the existing timer, which dismisses the first id.
		if (mTimer == null) {
			final TimerTask dialogTask = new TimerTask() {
				public void run() {
					// Runs on the timer thread after 30 seconds and clears mTimer, so the next
					// show can schedule again.
					customDismissDialog(id);
				}
			};
			mTimer = new Timer("dialog_timer");
			mTimer.schedule(dialogTask, 30 * 1000);
		}
	}

	public synchronized void customDismissDialog(int id) {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// dismissDialog throws for an id that was never shown; that and any other exception is
		// ignored, so a late timer or a double dismiss stays quiet.
		try {
			dismissDialog(id);
		} catch (Exception e) {}
	}

	/**
	 * Resolves a resource id by name and type in the application package, returning 0 if no such
	 * resource exists.
	 */
	public int getIdentifier(String key, String type) {
		Context ctx = getApplicationContext();
		return ctx.getResources().getIdentifier(key, type, ctx.getPackageName());
	}

	/**
	 * Renders the full trace into one string so it lands as a single error-level log entry.
	 */
	public void printStackTrace(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		Log.e(Constants.TAG, sw.toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Measured once per process; the first activity created sets it for all.
		if (sDpRate == 0)
			sDpRate = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f,
				getApplicationContext().getResources().getDisplayMetrics());
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
