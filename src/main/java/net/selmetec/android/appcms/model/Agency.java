/*
 * Holds one integer id that the constructor fills from the context; parsing can fail there, and
 * that exception goes to the caller.
 */
package net.selmetec.android.appcms.model;

import android.content.Context;

public class Agency {
	private int id;
	
	public Agency(Context context) throws Exception {
		//パッケージ名の末尾から値を採ってくる
		String[] nameArray = context.getPackageName().split("\\.");
		id = Integer.parseInt(nameArray[nameArray.length - 1].substring(1));
		//決め打ちの値で上書き
		id = 312;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
}
