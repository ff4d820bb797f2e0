package net.selmetec.android.appcms.model;

import java.util.ArrayList;

/**
 * The agency's answer: its menus, how many of them have a tab button, the user id and the top page.
 */
public class Resource {
	private ArrayList<Menu> menus;
	private int clickableMenus;
	private int userId;
	private String topPageId;

	public ArrayList<Menu> getMenus() {
		return menus;
	}
	public void setMenus(ArrayList<Menu> menus) {
		this.menus = menus;
	}
	public int getClickableMenus() {
		return clickableMenus;
	}
	public void setClickableMenus(int clickableMenus) {
		this.clickableMenus = clickableMenus;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getTopPageId() {
		return topPageId;
	}
	public void setTopPageId(String topPageId) {
		this.topPageId = topPageId;
	}
}
