/*
 * Handles C2DM push intents. A registration intent stores the device's registration id in default
 * preferences and posts it, with the stored user id, to the push server on an ApiProcessThread.
 * When that thread's END_TASK reply is accepted by JsonParser.pushApiParser, the handler marks
 * "is_saved". A receive intent shows the message as a toast and as a status-bar notification that
 * opens MainActivity with the menu index and URL from the push.
 */
package net.selmetec.android.appcms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

import java.util.HashMap;

import net.selmetec.android.appcms.common.JUtil;
import net.selmetec.android.appcms.common.JsonParser;
import net.selmetec.android.appcms.http.ApiProcessThread;

public class C2DMReceiver extends BroadcastReceiver { 
    /**
     * Set in handleRegistration before the thread starts, so the handler can reach preferences
     * when the reply arrives.
     */
    private Context mContext; 
    /**
     * Bound to the thread that creates the receiver, so the reply from ApiProcessThread is handled
     * there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ApiProcessThread.END_TASK:
            	//レスポンス処理
            	try {
                	String result = (String) msg.obj;

                	if (JsonParser.pushApiParser(result)) {
                		// C2DM成功時、フラグを立てる
                    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
                    	SharedPreferences.Editor editor = settings.edit();
                    	editor.putBoolean("is_saved", true);
                    	editor.commit();
                	}
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            	break;
            default:
            	break;
            }
        }
    };
 
    @Override
    public void onReceive(Context context, Intent intent) { 
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleRegistration(context, intent);
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            handleMessage(context, intent);
        }
    }

    // デバイスID発行
    private void handleRegistration(Context context, Intent intent) {
    	String registration_id = intent.getStringExtra("registration_id");

    	// A null id, as in an error or unregistration reply, changes nothing.
    	if (registration_id != null) {
        	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        	// Falls back to "0" when no user id has been saved yet.
        	String user_id = settings.getString("user_id", "0");

            SharedPreferences.Editor editor = settings.edit();
            editor.putString("registration_id", registration_id);
            editor.commit();

        	mContext = context;
        	try {
    			String url = "http://push-server.example/api/setAndroidPushId/" + user_id;

    			HashMap<String, String> parameters = new HashMap<String, String>();
    			parameters.put("android_push_id", registration_id);

    			ApiProcessThread apt = new ApiProcessThread(mHandler, url, parameters);
    			apt.start();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }

    private void handleMessage(Context context, Intent intent) {
    	String title = intent.getStringExtra("title");
        String msg = intent.getStringExtra("msg");
        final String url = intent.getStringExtra("url");
        // Without a uuid, the current time in milliseconds truncated to int serves as a
        // per-notification key.
        final int uuid = intent.getIntExtra("uuid", (int) System.currentTimeMillis());
        int index = 0;
        try {
			// A missing index becomes "0"; a non-numeric one leaves index at 0.
			index = Integer.parseInt(JUtil.nvl(intent.getStringExtra("index"), "0"));
        } catch (Exception e) {
        }

        // メッセージ表示
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 80);
        toast.show();

        // ここから通知領域表示
        NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(
        		context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName()),
        		msg,
        		System.currentTimeMillis());
        notification.defaults |= Notification.DEFAULT_ALL;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Intent notifyIntent = new Intent(context, MainActivity.class);
        notifyIntent.putExtra("menuIndex", index);
        notifyIntent.putExtra("fromNotify", true);
        notifyIntent.putExtra("customUrl", url);
        // PendingIntents that differ only in extras count as the same, so with FLAG_UPDATE_CURRENT
        // an older notification would take on the newer extras; a distinct action keeps each one's
        // own.
        notifyIntent.setAction("identificationString" + uuid);	// 通知ごとに異なるアクションを設定する
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(context, title, msg, contentIntent);

        // Fixed id 1, so a new push replaces the notification already shown.
        notiManager.notify(1, notification);
    }
}
