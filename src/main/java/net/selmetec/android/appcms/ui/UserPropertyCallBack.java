/*
 * Receives what the property modal produces: the saved answers, a request for a date picker by
 * view id, and a validation failure flag.
 */
package net.selmetec.android.appcms.ui;

import java.util.ArrayList;

import net.selmetec.android.appcms.model.UserProperty;

public interface UserPropertyCallBack {
	public void selectedUserValues(ArrayList<UserProperty> result);
	public void showDatePicker(int id);
	public void notValidated(int flag);
}
