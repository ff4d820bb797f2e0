/*
 * Splash screen that shows the progress dialog and closes only once three seconds have passed and
 * an INIT_STATE broadcast has reported success. Each path sets its flag and calls finishActivity,
 * so whichever comes later finishes the screen.
 */
package net.selmetec.android.appcms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

import net.selmetec.android.appcms.common.Constants;

public class PreparationActivity extends BaseActivity {
	// スプラッシュ時間を一定時間以上にするためのフラグ
	private volatile boolean mIsEnoughTime;
	/**
	 * Set from the broadcast; volatile because the timer sets the other flag on its own thread.
	 */
	private volatile boolean mIsComplete;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    showDialog(DIALOG_DEFAULT_PROGRESS);
	    final Timer loadTimer = new Timer("splash_timer");
		TimerTask splashTask = new TimerTask() {
			@Override
			public void run() {
				loadTimer.cancel();	// its only task: let the timer thread end
				mIsEnoughTime = true;
				finishActivity();
			}
		};
		loadTimer.schedule(splashTask, 3 * 1000);	// 遅延時間を3000にする
	}

	private void finishActivity() {
		if (mIsComplete && mIsEnoughTime) {
			customDismissDialog(DIALOG_DEFAULT_PROGRESS);
		    setResult(RESULT_CANCELED);
		    finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ブロードキャスト登録（アプリ実行時のFILTER）
		final IntentFilter filter = new IntentFilter();
		filter.addAction(getPackageName() + ".INIT_STATE");
		// The state broadcast is sticky, so registering here still delivers one sent before the
		// screen resumed.
		registerReceiver(mCompleteInitBR, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mCompleteInitBR);
	}

	private BroadcastReceiver mCompleteInitBR = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	removeStickyBroadcast(intent);	// StickyBroadcastの消去
	    	// A missing state counts as an error; the error dialog's OK button finishes the
	    	// activity.
	    	if (intent.getIntExtra("state", Constants.INIT_STATE_ERROR) == Constants.INIT_STATE_SUCCESS) {
	    		mIsComplete = true;
	    		finishActivity();
	    	} else {
	    		customDismissDialog(DIALOG_DEFAULT_PROGRESS);
	    		showDialog(DIALOG_INITIALIZATION_ERROR);
	    	}
	    }
	};
}
