/*
 * Turns JSON replies from the content service into model objects, optionally URL-decoding the raw
 * text first. resourceParser builds the menu list. mapInfoParser and userPropertyParser build
 * lists that stay null when the reply reports failure, and pushApiParser reads one boolean flag.
 * Keys read with get calls must be present or a JSONException is thrown, while the map parser's
 * opt calls fall back to defaults.
 */
package net.selmetec.android.appcms.common;

import java.net.URLDecoder;
import java.util.ArrayList;

import net.selmetec.android.appcms.model.Image;
import net.selmetec.android.appcms.model.MapInfo;
import net.selmetec.android.appcms.model.Menu;
import net.selmetec.android.appcms.model.Resource;
import net.selmetec.android.appcms.model.UserProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonParser {
	public static Resource resourceParser(String response, boolean decode) throws JSONException {
		Resource res = null;
		
		if(!JUtil.isEmpty(response)) {
			// The one-argument URLDecoder.decode uses the platform default charset and turns '+'
			// into a space.
			response = decode ? URLDecoder.decode(response) : response;
			
			res = new Resource();
			// The reply must be a JSON object here, because an array would fail the cast.
			JSONObject jsonObject = (JSONObject)new JSONTokener(response).nextValue();
			// create menu list
			ArrayList<Menu> menus = new ArrayList<Menu>();
			res.setMenus(menus);
			// set uid, top page uri
			res.setUserId(jsonObject.getInt("uid"));
			res.setTopPageId(jsonObject.getString("top"));
			// create menu if is clickable menu
			JSONArray menuJsonArray = jsonObject.getJSONArray("menu");
			// The clickable count is the raw menu array length, so it excludes the hidden top
			// entry added below.
			res.setClickableMenus(menuJsonArray.length());
			for (int i = 0; i < res.getClickableMenus(); i++) {
				Menu menu = new Menu();
				menu.setId(menuJsonArray.getJSONObject(i).getInt("id"));
				menu.setName(menuJsonArray.getJSONObject(i).getString("name"));
                menu.setTarget(Constants.WEB_HOST + menuJsonArray.getJSONObject(i).getString("url"));
				
				// basic image
				JSONObject basicImageJsonObj = menuJsonArray.getJSONObject(i).getJSONObject("default_img");
				// All four image states are required, so a menu missing any one of them aborts the
				// whole parse.
				menu.setBasic(new Image(basicImageJsonObj.getString("file"), basicImageJsonObj.getString("dir")));
				// selected image
				JSONObject selectedImageJsonObj = menuJsonArray.getJSONObject(i).getJSONObject("selected_img");
				menu.setSelected(new Image(selectedImageJsonObj.getString("file"), selectedImageJsonObj.getString("dir")));
				// pressed image
				JSONObject pressedImageJsonObj = menuJsonArray.getJSONObject(i).getJSONObject("pressed_img");
				menu.setPressed(new Image(pressedImageJsonObj.getString("file"), pressedImageJsonObj.getString("dir")));
				// header image
				JSONObject backgroundImageJsonObj = menuJsonArray.getJSONObject(i).getJSONObject("bg_img");
				menu.setHeader(new Image(backgroundImageJsonObj.getString("file"), backgroundImageJsonObj.getString("dir")));
				
				menu.setVisible(true);
				menus.add(menu);
			}
			
			// When a top page id is present, one invisible entry is appended after the clickable
			// ones, so the list size becomes the clickable count plus one. It borrows the first
			// menu's header image, which needs at least one menu entry.
			if (!JUtil.isEmpty(res.getTopPageId())) {
				Menu menu = new Menu();
				menu.setHeader(menus.get(0).getHeader());
				menu.setName(Constants.TOP_NAME);
				menu.setVisible(false);
				menus.add(menu);
			}
		}
		return res;
	}

	public static ArrayList<MapInfo> mapInfoParser(String response, boolean decode) throws JSONException {
		ArrayList<MapInfo> infos = null;
		
		if(!JUtil.isEmpty(response)) {
			response = decode ? URLDecoder.decode(response) : response;
			
			JSONObject jsonObject = (JSONObject)new JSONTokener(response).nextValue();
			// Any status other than OK leaves the result null, while OK with an empty contents
			// array gives an empty list.
			if ("OK".equals(jsonObject.optString("status"))) {
				JSONArray contents = jsonObject.optJSONArray("contents");
				if (contents != null) {
					infos = new ArrayList<MapInfo>();
					for (int i = 0; i < contents.length(); i++) {
						MapInfo info = new MapInfo();
						JSONObject subObject = (JSONObject)contents.get(i);
						info.setLink(subObject.optString("link"));
						info.setTitle(subObject.optString("title"));
						info.setAddress(subObject.optString("address"));
						info.setLat(subObject.optDouble("lat", 0));
						info.setLng(subObject.optDouble("lng", 0));
						infos.add(info);
					}
				}
			}
		}
		return infos;
	}

    public static boolean pushApiParser(String response) throws JSONException {
        boolean result = false;

        // Unlike the other parsers, this reply is never URL-decoded, and an empty reply reads as
        // false.
        if(!JUtil.isEmpty(response)) {
            JSONObject jsonObject = (JSONObject)new JSONTokener(response).nextValue();
            result = jsonObject.getBoolean("result");
        }
        return result;
    }

	public static ArrayList<UserProperty> userPropertyParser(String response, boolean decode) throws JSONException {
		ArrayList<UserProperty> props = null;
		
		if (!JUtil.isEmpty(response)) {
			
			response = decode ? URLDecoder.decode(response):response;

			JSONArray jsonArray = (JSONArray)new JSONTokener(response).nextValue();

			// connect failed or there is no property
			JSONObject result = ((JSONObject)jsonArray.get(0)).getJSONObject("Result");
			// PropertyList is the boolean false when there are no properties and an array
			// otherwise; either that or a false result flag returns null. Result is read before
			// this check, so it must be present even on failure.
			if (((JSONObject)jsonArray.get(0)).get("PropertyList").equals(false) || !result.getBoolean("result")) {
				return null;
			}
			JSONArray subObject = ((JSONObject)jsonArray.get(0)).getJSONArray("PropertyList");
			
			props = new ArrayList<UserProperty>();
			
			for (int i = 0; i < subObject.length(); i++) {
				UserProperty prop = new UserProperty();
				JSONObject obj = (JSONObject)subObject.get(i);
				// Each list item wraps its four required fields in a Property object.
				prop.setCodeId(obj.getJSONObject("Property").getString("code_id"));
				prop.setName(obj.getJSONObject("Property").getString("name"));
				prop.setValue(obj.getJSONObject("Property").getString("value"));
				prop.setQuestion(obj.getJSONObject("Property").getString("question"));
				props.add(prop);
			}
		}
		return props;
	}
}
