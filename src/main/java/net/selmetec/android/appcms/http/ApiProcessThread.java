/*
 * Runs one POST through JHttpUtil.doPost on a background thread and reports back through a
 * Handler, with the response text as the end message's obj.
 */
package net.selmetec.android.appcms.http;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

public class ApiProcessThread extends Thread {
	public final static int START_TASK = 0;
    public final static int END_TASK = 1;
    public final static int END_TASK_PUSH = 2;

	private Handler mHandler;
	private String mUrl;
	private Map<String, String> mParameters;
	/**
	 * A value of -1 means no custom code was given: a START_TASK message then comes before the
	 * request, and the end message uses END_TASK. Otherwise only the given code is sent.
	 */
	private int mReturnMessage = -1;
	
	public ApiProcessThread(Handler handler, String url, int returnMessage) {
		mHandler = handler;
		mUrl = url;
		mReturnMessage = returnMessage;
	}
	
	public ApiProcessThread(Handler handler, String url, Map<String, String> parameters) {
		mHandler = handler;
		mUrl = url;
		mParameters = parameters;
	}

    public ApiProcessThread(Handler handler, String url, Map<String, String> parameters, int returnMessage) {
        mHandler = handler;
        mUrl = url;
        mParameters = parameters;
        mReturnMessage = returnMessage;
    }

	@Override
	public void run() {
		String result = null;
		
		if (mReturnMessage == -1) {
			Message startMsg = Message.obtain(mHandler, START_TASK);
			mHandler.sendMessage(startMsg);
		}
		
		try {
			// Failures are swallowed, so the end message then carries a null obj; the constructor
			// without parameters posts an empty body.
			result = JHttpUtil.doPost(mUrl, mParameters);
		} catch (Exception e) {
		}

		Message endMsg = Message.obtain(mHandler, mReturnMessage == -1 ? END_TASK : mReturnMessage);
		endMsg.obj = result;
		mHandler.sendMessage(endMsg);
	}
}
