package net.selmetec.android.appcms.model;

import net.selmetec.android.appcms.common.Constants;

/**
 * One image of a menu: saved in the app's files under its name, fetched from the image host.
 */
public class Image {
	private String name;
	private String webPath;

	public Image(String file, String dir) {
		this.name = file;
		this.webPath = Constants.IMG_HOST + dir + "/" + file;
	}

	public String getName() {
		return name;
	}
	public String getWebPath() {
		return webPath;
	}
}
