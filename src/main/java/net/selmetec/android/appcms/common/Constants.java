/*
 * Holds the shared configuration values: the content and image hosts, the API endpoints the
 * network helpers post to, an error page bundled as an app asset, and the date patterns the
 * formatting utilities fall back on.
 */
package net.selmetec.android.appcms.common;

public interface Constants {
    public final static String TAG = "AppCRM";
	
	/**
	 * Appended straight after the fixed browser string in the User-Agent header that
	 * JHttpUtil.doPost sends.
	 */
	public final static String CUSTOM_USER_AGENT = "YOUR_USER_AGENT_TOKEN";

    /**
     * Prefix for each menu's relative url when JsonParser builds menu targets.
     */
    public final static String WEB_HOST = "http://web.cms-service.example";
	public final static String IMG_HOST = "http://img.cms-service.example";

    public final static String INIT_API_URI = "http://agency.cms-service.example/api/getAgencyInfo/";
	public final static String TOP_PAGE_URI = "http://web.cms-service.example/main/top/";
	public final static String ERROR_URI = "file:///android_asset/error.html";
	public final static String TOP_NAME = "TOP PAGE";
	public final static String USER_PROPERTY_API_URI = "http://admin.cms-admin.example/api/setUserProperty/";
	public final static String USER_PROPERTY_INFO_API_URI = "http://admin.cms-admin.example/api/getUserPropertyInfo/";
    public final static String PUSH_AUTH_API_URI = "http://agency.cms-service.example/api/setAndroidPushId/";
	public final static String EMAIL_OF_SENDER = "sender@cms-service.example";
	public final static int INIT_STATE_SUCCESS = 1;
	public final static int INIT_STATE_ERROR = 2;
	public final static String FORMAT_OF_DATE_TIME = "yyyy年MM月dd日 HH時mm分";
	public final static String FORMAT_OF_DATABASE_DATE = "yyyy-MM-dd HH:mm:ss";
}
