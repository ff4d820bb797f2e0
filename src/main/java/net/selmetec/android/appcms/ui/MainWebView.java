/*
 * A WebView set up with JavaScript enabled, overlay scrollbars, the given page and chrome clients,
 * and a user agent that carries the app's version name.
 */
package net.selmetec.android.appcms.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainWebView extends WebView {
	
	public MainWebView(Context context, WebViewClient client, WebChromeClient chromeClient) {
		super(context);
		
		// Stays "-1" if the package lookup fails, so the user agent still gets a version suffix.
		String version = "-1";

		// PackageManagerからPackageInfoを取得
		try {
			final PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);

		//ユーザーエージェントにアプリ識別子とバージョンを付加する
		webSettings.setUserAgentString(webSettings.getUserAgentString() + "ad-example-appcms-UA_TOKEN_PLACEHOLDER ver." + version);
		this.setWebViewClient(client);
		this.setWebChromeClient(chromeClient);
	}
	
}
