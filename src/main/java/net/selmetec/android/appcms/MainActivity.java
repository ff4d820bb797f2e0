/*
 * Runs the app's main screen. It starts a preparation activity, fetches agency resources from an
 * API on a background thread, downloads the tab images for each clickable menu, then builds a
 * header label, a web view and a tab button per menu and hands them to a TabManager. Results of
 * the background work come back through mHandler, keyed by message code, in the order START_TASK,
 * END_TASK, then SUCCESS_TASK or FAILURE_TASK from the image downloader. Pages can use custom link
 * schemes to switch tabs, open mail or other apps, or show markers on a map view that TabManager
 * toggles over the body. A sticky broadcast reports whether initialization succeeded, and a
 * user-property modal is fetched and submitted through the same Handler.
 */
package net.selmetec.android.appcms;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selmetec.android.appcms.common.Constants;
import net.selmetec.android.appcms.common.DeviceUuidFactory;
import net.selmetec.android.appcms.common.JUtil;
import net.selmetec.android.appcms.common.JsonParser;
import net.selmetec.android.appcms.http.ApiProcessThread;
import net.selmetec.android.appcms.http.BitmapDownloaderTask;
import net.selmetec.android.appcms.model.Agency;
import net.selmetec.android.appcms.model.Image;
import net.selmetec.android.appcms.model.MapInfo;
import net.selmetec.android.appcms.model.Menu;
import net.selmetec.android.appcms.model.Resource;
import net.selmetec.android.appcms.model.TabFactor;
import net.selmetec.android.appcms.model.UserProperty;
import net.selmetec.android.appcms.ui.MainWebView;
import net.selmetec.android.appcms.ui.TabManager;
import net.selmetec.android.appcms.ui.UserPropertyCallBack;
import net.selmetec.android.appcms.ui.UserPropertyModal;

/**
 * Main screen holding header, body and tab areas; each menu's views are built only after its
 * images have been downloaded.
 */
public class MainActivity extends BaseActivity {
	private FrameLayout mHeaderArea;
	private FrameLayout mBodyArea;
	private LinearLayout mTabMenuArea;

	private TabManager mTabManager;
	/**
	 * True when the launching intent came from a notification; it then keeps mMenuIndex and
	 * mMenuUrl from overriding the home tab choice.
	 */
	private boolean mFromNotify;
	private String mMenuUrl;
	/**
	 * Tab to select once the tabs are built; defaults to 0 and is replaced by the last menu index
	 * when a top page exists and the launch was not from a notification.
	 */
	private int mMenuIndex;
	/**
	 * Set whenever any page starts loading and cleared when the selected page finishes or fails,
	 * so onResume can put the progress dialog back.
	 */
	private boolean mHasLoadingDialog;

	// map managed
	private MapView mMapView;
	private MyLocationOverlay mLocation;
	private CustomItemizedOverlay mItemizedOverlay;
	/**
	 * Static, so it is shared by all instances; onCreate resets it, and it decides whether
	 * location updates run in onResume and onPause.
	 */
	public static boolean sIsVisibleMapView;

	/**
	 * User properties parsed from the FLAG_GET response and passed to the modal.
	 */
	private ArrayList<UserProperty> props;

	// api managed
	private Agency mAgency;

	/**
	 * Parsed resource data from step 1; SUCCESS_TASK reads it again to build the tabs.
	 */
	private Resource mResource;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.sIsVisibleMapView = false;	// a new instance starts with its map hidden
        try {
        	// Notification launches pass the tab index and a site-relative path; normal launches
        	// fall back to tab 0 and no URL.
        	this.mMenuIndex = this.getIntent().getIntExtra("menuIndex", 0);
        	this.mMenuUrl = this.getIntent().getStringExtra("customUrl");
        	this.mFromNotify = this.getIntent().getBooleanExtra("fromNotify", false);
			this.mAgency = new Agency(this.getApplicationContext());

			// Request code 0 matters: onActivityResult only fetches user properties when the
			// result code equals this request code.
			Intent intent = new Intent(this.getApplicationContext(), PreparationActivity.class);
			this.startActivityForResult(intent, 0);

        	// Layout and view ids are resolved by name at runtime through getIdentifier rather
        	// than through compiled R constants.
        	this.setContentView(this.getIdentifier("main", "layout"));
        	this.mHeaderArea = (FrameLayout)this.findViewById(this.getIdentifier("area_header", "id"));
    		this.mBodyArea = (FrameLayout)this.findViewById(this.getIdentifier("area_body", "id"));

    		this.mTabMenuArea = (LinearLayout)this.findViewById(this.getIdentifier("area_tabMenu", "id"));
    		this.mMapView = (MapView)this.findViewById(this.getIdentifier("mapView", "id"));

    		this.mTabManager = new TabManager();
    		// TabManager needs the map view before any tab switching, because switchMapView and
    		// back handling toggle it through the manager.
    		this.mTabManager.setMapView(mMapView);

    		// Make request
    		String apiUri = "http://agency.service.example/api/getAgencyInfo/" + this.mAgency.getId() + "/"
				+ DeviceUuidFactory.getDeviceUuid(this.getApplicationContext());

    		// process thread
    		ApiProcessThread apt = new ApiProcessThread(this.mHandler, apiUri, null);
    		// The thread reports back through mHandler, which drives the rest of initialization.
    		apt.start();

        } catch(Exception e) {
			this.printStackTrace(e);
			// On any setup failure an empty layout replaces the half-built screen before the error
			// dialog opens; the dialog is skipped if the activity is already finishing.
			this.setContentView(new LinearLayout(this.getApplicationContext()));
        	if (!this.isFinishing()) {
        		this.showDialog(DIALOG_INITIALIZATION_ERROR);
        	}
		}
    }
    @Override
	protected void onResume() {
		super.onResume();
        // Dismissing before showing again reattaches the progress dialog after the activity
        // returns while a page is still loading.
        if(this.mHasLoadingDialog) {
            this.customDismissDialog(DIALOG_DEFAULT_PROGRESS);
            this.customShowDialog(DIALOG_DEFAULT_PROGRESS);
        }
        // Location and compass only run while the map is shown, matching switchMapView.
        if(MainActivity.sIsVisibleMapView) {
		    this.mLocation.enableMyLocation();
		    this.mLocation.enableCompass();
        }
	}
	@Override
	protected void onPause() {
		super.onPause();
        if(MainActivity.sIsVisibleMapView) {
		    this.mLocation.disableMyLocation();
	        this.mLocation.disableCompass();
        }
	}
	@Override
	public void onNewIntent(Intent intent) {
		 super.onNewIntent(intent);
			// -1 as the default lets the check below ignore intents with no tab index.
			int menuIndex = intent.getIntExtra("menuIndex", -1);
			String menuUrl = intent.getStringExtra("customUrl");
			boolean fromNotify = intent.getBooleanExtra("fromNotify", false);

			// Only notification intents with a tab index switch tabs; the URL, if any, then loads
			// into that newly selected tab's web view.
			if(fromNotify && menuIndex > -1) {
				this.mTabManager.selectButton(menuIndex , true);

				if(!JUtil.isEmpty(menuUrl)) {
					try {
						WebView wv = (WebView)this.mTabManager.getCurrentBody();
						if(wv != null) {
							// The extra holds a path, so it is prefixed with the site host.
							wv.loadUrl("http://web.service.example" + menuUrl);
						}
					} catch (Exception e) {
						this.printStackTrace(e);
					}
				}
			}
	}
	/**
	 * Back first closes the map, then walks web history, and only asks to close the app when there
	 * is no history left.
	 */
	public void onBackPressed() {
        WebView wv = (WebView)this.mTabManager.getCurrentBody();
        // check if MapView is visible
        if(this.mMapView != null && this.mMapView.getVisibility() == View.VISIBLE) {
            switchMapView();
        } else if(wv != null) {
    		if (wv.canGoBack()) {
    			wv.goBack();
    		} else {
    			this.showDialog(DIALOG_CONFIRM_CLOSE);
    		}
        }
    }
	
	/**
	 * Handles API results, image download results and loading status messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// One handler serves several background sources; each case is a message code from
			// ApiProcessThread, BitmapDownloaderTask or UserPropertyModal.
			switch(msg.what) {
			case ApiProcessThread.START_TASK:
				if (!isFinishing()) {
					customShowDialog(DIALOG_DEFAULT_PROGRESS);
				}
				break;
			// Step 1
			case ApiProcessThread.END_TASK:
				try {
					String data = (String)msg.obj;
					// The second argument is passed as true, like the other JsonParser calls; a
					// null result counts as failure and ends the activity.
					mResource = JsonParser.resourceParser(data, true);
					if(mResource == null) {
						throw new Exception("Failed to get resources information");
					}
					// Download Images
					Image[] images = new Image[ mResource.getClickableMenus() * 4 ];
					// The downloader is given this handler, so its SUCCESS_TASK or FAILURE_TASK
					// message arrives below; files go to the app's private files directory, where
					// openFileInput later reads them by image name.
					BitmapDownloaderTask _downloader = new BitmapDownloaderTask(this, getApplicationContext().getFilesDir());
					for(int i = 0 ; i < mResource.getClickableMenus(); i++){
						Menu _menu = mResource.getMenus().get(i);
						images[ (i * 4)] = _menu.getBasic();
						images[ (i * 4 + 1) ] = _menu.getSelected();
						images[ (i * 4 + 2) ] = _menu.getPressed();
						images[ (i * 4 + 3) ] = _menu.getHeader();
					}
					// download image
					_downloader.execute(images);

					SharedPreferences sp = PreferenceManager
			        .getDefaultSharedPreferences(getApplicationContext());
					String reg_id = sp.getString("registration_id", null);
					boolean is_saved = sp.getBoolean("is_saved", false);

					SharedPreferences.Editor editor = sp.edit();
					// The user id from the resources is stored as a string for later use.
					editor.putString("user_id", mResource.getUserId() + "" );
					editor.commit();

					// With no stored registration id, the platform push registration service is
					// asked for one; otherwise the id is reported once to the API until is_saved
					// becomes true.
					if(reg_id == null) {
						Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
						registrationIntent.putExtra(
							"app", PendingIntent.getBroadcast(getApplicationContext(),
							0, new Intent(), 0));
						registrationIntent.putExtra("sender", "push-sender@mail.example");
						startService(registrationIntent);
					} else {
						if(!is_saved) {
							// Report to API
							String apiUri = "http://agency.service.example/api/setAndroidPushId/" + mResource.getUserId();
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("android_push_id", reg_id);
							// The reply arrives as END_TASK_PUSH instead of END_TASK, so it does
							// not rerun resource parsing.
							ApiProcessThread apt = new ApiProcessThread(mHandler, apiUri, params, ApiProcessThread.END_TASK_PUSH);
							apt.start();
						}
					}
				} catch (Exception e) {
					printStackTrace(e);
					internalBroadcast(Constants.INIT_STATE_ERROR);
					finish();
				}
				break;
			case ApiProcessThread.END_TASK_PUSH:
				try {
					String data = (String)msg.obj;
					Log.d("END_TASK_PUSH>>>>>>>>>", data);
					// is_saved is only set when the parser accepts the reply, so a failed report
					// is tried again on the next launch.
					if(JsonParser.pushApiParser(data)) {
						SharedPreferences sp = PreferenceManager
				        .getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("is_saved", true);
						editor.commit();
					}
				} catch (Exception e) {
					// Push process error
					printStackTrace(e);
				}
				break;
			// Step 2
			case BitmapDownloaderTask.SUCCESS_TASK:
				try{
					// Weight 1 with width 0 makes the visible tab buttons share the tab bar width
					// equally.
					LinearLayout.LayoutParams _menuParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1);
					FrameLayout.LayoutParams _bodyParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

					// Loops over every menu, not just the clickable ones; each gets a hidden
					// header label, a hidden web view and a button, which TabManager shows or
					// hides as tabs are selected.
					for( int i = 0;i < mResource.getMenus().size();i++){
						final Menu _menu = mResource.getMenus().get(i);
						_menu.setTextView( new TextView( getApplicationContext()));
						_menu.getTextView().setGravity(Gravity.CENTER);
						_menu.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
						_menu.getTextView().setTypeface(null, Typeface.BOLD);

						_menu.getTextView().setText(_menu.getName());
						_menu.getTextView().setTextColor(Color.WHITE);

						// The header image downloaded in step 1 becomes the label background; the
						// stream is closed right after the drawable is decoded.
						FileInputStream _header = openFileInput(_menu.getHeader().getName());
						_menu.getTextView().setBackgroundDrawable(
								Drawable.createFromStream(_header, null));
						_header.close();
						_menu.getTextView().setVisibility(View.GONE);
						mHeaderArea.addView(_menu.getTextView(), _bodyParams);

						_menu.setWebView(new MainWebView(MainActivity.this,
								new WebViewClient() {
							        @Override
							        public boolean shouldOverrideUrlLoading(
							            WebView view, String url) {
							        	// http and https links return false so the web view loads
							        	// them itself; every other scheme is handled here and
							        	// returns true.
							        	if(url.startsWith("http")){
								        	return false;
								        } else {
								        	Uri _uri;
								        	Intent _intent;
								        	// mail: links carry a subject and a body separated by
								        	// '&', both URL-encoded. For example,
								        	// "mail:Hi%20there&Body" gives subject "Hi there" and
								        	// text "Body". If there is no '&', the exception is
								        	// swallowed and the send intent goes out with only the
								        	// subject.
								        	if( url.startsWith("mail:") ){
								        		_intent = new Intent(Intent.ACTION_SEND);
								        		_intent.setType("text/plain");
								        		try {
								        			url = url.replaceFirst("mail:", "");
										        	String[] _mail = url.split("\\&");
										        	_intent.putExtra(Intent.EXTRA_SUBJECT, URLDecoder.decode(_mail[0]));
										        	_intent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(_mail[1]));
								        		} catch (Exception e) {
												}
								        	} else if( url.startsWith("menu:") ) {
								        		try {
								        			url = url.replaceFirst("menu:", "");
								        			mTabManager.selectButton(Integer.parseInt(url), true);
												} catch (Exception e) {
													printStackTrace(e);
												}
								        		return true;
								        	} else if( url.startsWith("map:")) {
								        		try {
								        			// prepare mapview
								        			// parse json data
								        			ArrayList<MapInfo> maps = JsonParser.mapInfoParser(url.replaceFirst("map:", ""), true);
								        			if(maps != null) {
								        				// initialize
								        				initializeMapView();
								        				mItemizedOverlay.clearOverlay();
								        				// add items to map
								        				GeoPoint point;
								        				OverlayItem overlayitem;
								        				for( MapInfo m: maps) {
								        					// Maps coordinates are integer microdegrees: 35.6812
								        					// times 1E6 gives 35681200.
								        					point = new GeoPoint((int)(m.getLat()*1E6),(int)(m.getLng()*1E6));
								        					overlayitem = new OverlayItem(point, m.getTitle(), m.getAddress());
								        					mItemizedOverlay.addOverlay(overlayitem, m.getLink());
								        				}
								        				// ADD overlay to map only when FIRST TIME
								        				List<Overlay> mapOverlays = mMapView.getOverlays();
								        				// initializeMapView adds the location overlay first,
								        				// so fewer than 2 overlays means the marker overlay
								        				// is not attached yet; it is added once, and removed
								        				// again when a link yields no markers.
								        				if(mItemizedOverlay.size() > 0) {
								        					if(mapOverlays.size() < 2) {
								        						mapOverlays.add(mItemizedOverlay);
								        					}
								        				} else {
								        					if(mapOverlays.size() > 1) {
				        										mapOverlays.remove(mItemizedOverlay);
								        					}
								        				}
								        				switchMapView();
								        			}
													
												} catch (Exception e) {
													printStackTrace(e);
												}
								        		return true;
											} else {
								        		// An external: prefix is stripped, and the rest,
								        		// like any other non-http scheme, opens in another
								        		// app via ACTION_VIEW.
								        		_uri = Uri.parse(url.startsWith("external:")? url.replaceFirst("external:", "") : url);
								        		_intent = new Intent(Intent.ACTION_VIEW, _uri);
								        		
								        	}
								        	// Failure to start an activity, such as when no app
								        	// handles the intent, is only logged.
								        	try {
												startActivity(_intent);
											} catch (Exception e) {
												printStackTrace(e);
											}
								        }
							            return true;
							        }
							        @Override
							        public void onPageStarted(WebView view, String url,
							            Bitmap favicon) {
							        	super.onPageStarted(view, url, favicon);
							        	
							        	// All tab web views share this client, so only the
							        	// selected view may show the progress dialog; the flag is
							        	// still set for any view.
							        	if (!isFinishing() && view.isSelected()) {
											customShowDialog(DIALOG_DEFAULT_PROGRESS);
							        	}
							        	mHasLoadingDialog = true;
							        }
							        @Override
							        public void onPageFinished(WebView view, String url) {
							        	super.onPageFinished(view, url);
							        	if(view.isSelected()) {
							        		customDismissDialog(DIALOG_DEFAULT_PROGRESS);
							        		mHasLoadingDialog = false;
							        	}
							        }
							        @Override
							        public void onReceivedError(WebView view, int errorCode, 
							        	String description, String failingUrl) {
							        	super.onReceivedError(view, errorCode, description, failingUrl);
							        	// A failed load is replaced by the app's error page, and
							        	// the dialog is cleared if this is the visible tab.
							        	view.loadUrl(Constants.ERROR_URI);
							        	if(view.isSelected()) {
							        		customDismissDialog(DIALOG_DEFAULT_PROGRESS);
							        		mHasLoadingDialog = false;
							        	}
							        }
		    					},
		    					new WebChromeClient() {
		    						@Override
		    						public boolean onJsAlert(WebView view, String url, String message,
		    								final JsResult result) {
		    						    // JavaScript alerts become native dialogs; they cannot be
		    						    // cancelled, so the page's JsResult is only confirmed
		    						    // through OK, and returning true tells the web view the
		    						    // alert was handled.
		    						    new AlertDialog.Builder(view.getContext())
		    						    .setMessage(message)
		    						    .setPositiveButton("OK",
		    						            new DialogInterface.OnClickListener() {
		    						                public void onClick(
		    						                        DialogInterface dialog, int which) {
		    						                    result.confirm();
		    						                }
		    						            })
		    						    .setCancelable( false)
		    						    .create()
		    						    .show();
		    						    return true;
		    						}
		    					}
		    				)
		    			);
						_menu.getWebView().setVisibility(View.GONE);
						mBodyArea.addView(_menu.getWebView(),_bodyParams);

						_menu.setButton(new Button(getApplicationContext()));
						// Visible menus get a tab button; hidden menus keep an unattached Button
						// and have their target replaced with the agency's top page.
						if(_menu.isVisible()){
							final int index = i;
							FileInputStream _pressed = openFileInput(_menu.getPressed().getName());
							FileInputStream _selected = openFileInput(_menu.getSelected().getName());
							FileInputStream _basic = openFileInput(_menu.getBasic().getName());
							// StateListDrawable uses the first state that matches, so pressed wins
							// over selected, and basic applies only when neither holds.
							StateListDrawable _state = new StateListDrawable();
							_state.addState(
								new int[]{android.R.attr.state_pressed},
								Drawable.createFromStream(_pressed, null));
							_state.addState(
								new int[]{android.R.attr.state_selected},
								Drawable.createFromStream(_selected, null));
							_state.addState(
								new int[]{-android.R.attr.state_pressed, -android.R.attr.state_selected},
								Drawable.createFromStream(_basic, null));
							_pressed.close();
							_selected.close();
							_basic.close();

							_menu.getButton().setBackgroundDrawable(_state);
							_menu.getButton().setOnClickListener(new View.OnClickListener(){
								public void onClick(View v) {
									// Tab clicks call the one-argument selectButton; notification
									// and menu: links use the overload with true.
									mTabManager.selectButton( index);
								}
							});
							mTabMenuArea.addView(_menu.getButton(),_menuParams);
						} else {
							_menu.setTarget("http://web.service.example/main/top/" + mAgency.getId());
						}
						// Each tab couples header, body, button and a task that loads the menu
						// target, or null when the target is empty.
						mTabManager.add(new TabFactor(_menu.getTextView(),_menu.getWebView(),_menu.getButton(), getBodyTask(_menu.getTarget(), _menu.getWebView())));
					}

					// A top page id adds a home button at the right of the header that selects the
					// last tab.
					if(!JUtil.isEmpty(mResource.getTopPageId())) {
						ImageButton imgBtnHome = new ImageButton(getApplicationContext());
						imgBtnHome.setImageResource(getIdentifier("home", "drawable"));
						imgBtnHome.setBackgroundColor(Color.TRANSPARENT);
						imgBtnHome.setScaleType(ImageView.ScaleType.FIT_END);
						FrameLayout.LayoutParams _param = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT,
								FrameLayout.LayoutParams.FILL_PARENT,
								Gravity.RIGHT);
						imgBtnHome.setLayoutParams(_param);
						imgBtnHome.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								mTabManager.selectLastButton(true);
							}
						});
						mHeaderArea.addView(imgBtnHome);

						if(!mFromNotify) {
							// With a top page, the last menu becomes the start tab; for example, 5
							// menus give index 4.
							mMenuIndex = mResource.getMenus().size() - 1;
						}
					}

					if(mFromNotify && !JUtil.isEmpty(mMenuUrl)) {
						// mMenuUrl is a site path until this point; it is made absolute only for
						// notification launches.
						mMenuUrl = "http://web.service.example" + mMenuUrl;
					}

					// The body task here loads the notification URL if there is one; with no URL
					// getBodyTask returns null.
					mTabManager.selectButton(
						mMenuIndex, 
						getBodyTask(
								mMenuUrl, 
								((WebView)mTabManager.get(mMenuIndex).getBody())
								)
						);
					// Send task complete status
					internalBroadcast(Constants.INIT_STATE_SUCCESS);
				}catch(Exception e){
					printStackTrace(e);
					internalBroadcast(Constants.INIT_STATE_ERROR);
					finish();
				}
				break;
			// Global Error
			case BitmapDownloaderTask.FAILURE_TASK:
				// Any image download failure aborts startup the same way a resource parse failure
				// does.
				Log.e(Constants.TAG, "ERROR:BitmapDownloaderTask.FAILURE_TASK");
				internalBroadcast(Constants.INIT_STATE_ERROR);
				finish();
				break;
			case UserPropertyModal.FLAG_GET:
				try {
					String data = (String)msg.obj;
					// The modal only opens when parsing yields a list; a parse exception closes
					// the activity.
					props = JsonParser.userPropertyParser(data, true);
					if(props != null) {
						userPropertyModalDialog();
					}
				} catch (Exception e) {
					printStackTrace(e);
					finish();
				}
				break;
			case UserPropertyModal.FLAG_SEND:
				try {
					String data = (String)msg.obj;
                    WebView wv = (WebView)mTabManager.getCurrentBody();
                    // After properties are sent, the modal closes and the current page reloads.
                    userPropertyModal.dismiss();

                    if(wv != null) {
                    	wv.reload();
                    }
				} catch (Exception e) {
					printStackTrace(e);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
     * Builds a task that loads targetUrl into webView, or reloads it if already shown.
     * @param targetUrl
     * @param webView
     * @return the task, or null if targetUrl is empty or webView is null
     */
	public Runnable getBodyTask( final String targetUrl, final WebView webView) {
		// Loading a URL the view already shows would not refresh it, so that case uses reload
		// instead.
		return (!JUtil.isEmpty(targetUrl) && webView != null) ? 
		new Runnable(){
			public void run() {
				if(!targetUrl.equals(webView.getUrl())) {
					webView.loadUrl(targetUrl);
					Log.d(">>>>targetUrl>>", targetUrl);
				} else {
					webView.reload();
				}
				// Focus moves to the web view after each load or reload.
				webView.requestFocus();
			}
		}: null;
	}
	/**
	 * Initialize status to sub activities
	 * @param value
	 */
	public void internalBroadcast(int value) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.putExtra("state", value);
		// The action is scoped to this package name, so receivers must listen for the same
		// package-prefixed name.
		broadcastIntent.setAction(this.getPackageName() + ".INIT_STATE");
		// Sticky, so the last state stays retrievable after sending.
		sendStickyBroadcast(broadcastIntent);
	}
	/**
	 * When clicked link button or alert in map infoWindow ...
	 */
	private void switchMapView() {
        // TabManager toggles the map and returns whether it is now visible; location updates
        // follow that state so they never run while the map is hidden.
        MainActivity.sIsVisibleMapView = this.mTabManager.switchMapView();
        if(this.mLocation != null) {
	        if(MainActivity.sIsVisibleMapView) {
			    this.mLocation.enableMyLocation();
			    this.mLocation.enableCompass();
	        } else {
			    this.mLocation.disableMyLocation();
		        this.mLocation.disableCompass();
	        }
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The preparation activity was started with request code 0, so this only runs when it
		// returns result code 0, which is Activity.RESULT_CANCELED.
		if(requestCode == resultCode) {
			String apiUri = "http://admin.service.example/api/getUserPropertyInfo/" + this.mAgency.getId() + "/"
					+ DeviceUuidFactory.getDeviceUuid(this.getApplicationContext());
    		// process thread
    		ApiProcessThread apt = new ApiProcessThread(this.mHandler, apiUri, null, UserPropertyModal.FLAG_GET);
    		apt.start();
		}
	}

	/**
	 * Sets up zoom, marker overlay and my-location overlay of the map view.
	 */
	private void initializeMapView() {
        this.mMapView.setBuiltInZoomControls(true);
        // Zoom 12 is set on every map: link, not only the first.
        this.mMapView.getController().setZoom(12);
        // Both overlays are created once and reused; the marker overlay is cleared and refilled
        // per link instead of recreated.
        if(this.mItemizedOverlay == null) {
            Drawable drawable = this.getResources().getDrawable(this.getIdentifier("map_maker", "drawable"));
			this.mItemizedOverlay = new CustomItemizedOverlay(drawable, this);
        }
        if(this.mLocation == null) {
        	this.mLocation = new MyLocationOverlay(this.getApplicationContext(), this.mMapView);
        	this.mMapView.getOverlays().add(this.mLocation);
        }
        // Centers on the last known fix only when one exists; otherwise the map keeps its current
        // position.
        GeoPoint myPoint = this.mLocation.getMyLocation();
        if(myPoint != null) {
			this.mMapView.getController().animateTo(myPoint);
        }
	}
	 /**
	  * Map Overlay Class
	  *
	  */
	 private class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	 	/**
	 	 * mOverlays and mLinks are parallel lists: the link at index i belongs to the marker at
	 	 * index i, so both change together.
	 	 */
	 	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	 	private ArrayList<String> mLinks = new ArrayList<String>();
	 	private Context mContext;

	 	public CustomItemizedOverlay(Drawable defaultMarker, Context context) {
	 		// boundCenterBottom anchors the marker image's bottom center on the point.
	 		super(boundCenterBottom(defaultMarker));
	 		mContext = context;
	 	}
	 	@Override
	 	/**
	 	 * Overwrite superclass function for creating my items
	 	 */
	 	protected OverlayItem createItem(int i) {
	 		// ItemizedOverlay calls this for each index below size() after populate().
	 		return mOverlays.get(i);
	 	}
	 	/**
	 	 * number of items in this overlay
	 	 */
	 	public int size() {
	 		return mOverlays.size();
	 	}
	 	@Override
	 	protected boolean onTap(final int index) {
	 		// The tapped index reads both lists, relying on them staying the same length.
	 		final OverlayItem item = mOverlays.get(index);
	 		final String link = mLinks.get(index);
	 		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	 		builder.setTitle(item.getTitle());
	 		builder.setMessage(item.getSnippet());
	 		builder.setPositiveButton("詳細", new DialogInterface.OnClickListener() {
	 			public void onClick(DialogInterface dialog, int which) {
	 				// The detail button hides the map, then loads the marker's site-relative link
	 				// into the current tab's web view.
	 				switchMapView();
                    WebView wv = (WebView)mTabManager.getCurrentBody();
                    wv.loadUrl("http://web.service.example" + link);
	 			}
	 		});
	 		builder.setNegativeButton("閉じる", null);
	 		builder.show();
	 		return true;
	 	}
	 	/**
	 	 * adds overlays to map view
	 	 */
	 	public void addOverlay(OverlayItem overlay, String link) {
	 		mOverlays.add(overlay);
	 		mLinks.add(link);
	 		// populate() must follow each change so the overlay re-reads size() and createItem.
	 		populate();
	 	}
	 	/**
	 	 * clears overlay to map view
	 	 */
		public void clearOverlay(){
	 		mOverlays.clear();
	 		mLinks.clear();
	 		// Called before markers are re-added so a new map: link replaces rather than adds to
	 		// old markers.
	 		populate();
	 	}
	 }
	
	/**
	 * User Property Modal
	 */
	public void userPropertyModalDialog()
	{
	     // Constructs the modal with the parsed properties; its callbacks come back through
	     // mUserPropertyCallBack.
	     userPropertyModal = new UserPropertyModal(this,mUserPropertyCallBack, props);
	}
	private UserPropertyCallBack mUserPropertyCallBack = new UserPropertyCallBack(){
		// 送信ボタンクリック処理
		@Override
		public void selectedUserValues(ArrayList<UserProperty> result) {
			// Entries are keyed by code id, so a duplicate code keeps only the last value.
			Map<String, String> userProp = new HashMap<String, String>();

            for (UserProperty param : result){
                userProp.put(param.getCodeId(), param.getValue());
            }
            		// Make request
    		String apiUri = "http://admin.service.example/api/setUserProperty/" + mAgency.getId() + "/"
					+ DeviceUuidFactory.getDeviceUuid(getApplicationContext());
    		// process thread
    		ApiProcessThread apt = new ApiProcessThread(mHandler, apiUri, userProp, UserPropertyModal.FLAG_SEND);
    		apt.start();
		}
		@Override
		public void showDatePicker(int id) {
			final Calendar c = Calendar.getInstance();
		    Bundle bundle = new Bundle();
		    bundle.putInt("year", c.get(Calendar.YEAR));
		    // Calendar.MONTH is zero-based, so January is sent as 0.
		    bundle.putInt("month", c.get(Calendar.MONTH));
		    bundle.putInt("day", c.get(Calendar.DAY_OF_MONTH));
		    // Today's date goes to the dialog through the bundle so the picker can open on it.
		    showDialog(id, bundle);
		}
		// バリデーションエラーが発生した際の処理
		@Override
		public void notValidated(int flag) {
			// The validation flag is used directly as the dialog id.
			showDialog(flag);
		}
	};
}
