/*
 * Feeds hand-built JSON to JsonParser's agency, map, user-property and push parsers, and checks
 * the model objects or the null they return. The agency helper builds two menus that share one
 * image set; each test varies only the top field.
 */
package net.selmetec.android.appcms.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.ArrayList;

import net.selmetec.android.appcms.model.MapInfo;
import net.selmetec.android.appcms.model.Menu;
import net.selmetec.android.appcms.model.Resource;

import org.junit.Test;

public class JsonParserTest {
	private static final String IMAGES = "\"default_img\":{\"file\":\"a.png\",\"dir\":\"/9\"},\"selected_img\":{\"file\":\"b.png\",\"dir\":\"/9\"},"
			+ "\"pressed_img\":{\"file\":\"c.png\",\"dir\":\"/9\"},\"bg_img\":{\"file\":\"d.png\",\"dir\":\"/9\"}";

	private static String agency(String top) {
		return "{\"uid\":7,\"top\":" + top + ",\"menu\":[{\"id\":1,\"name\":\"お知らせ\",\"url\":\"/n\"," + IMAGES
				+ "},{\"id\":2,\"name\":\"店舗\",\"url\":\"/s\"," + IMAGES + "}]}";
	}

	@Test
	public void anAgencyWithATopPageGetsAHiddenTopMenu() throws Exception {
		// URL-encoded input is passed with true; the plain JSON calls below pass false.
		Resource res = JsonParser.resourceParser(URLEncoder.encode(agency("\"1\""), "UTF-8"), true);
		assertEquals(7, res.getUserId());
		// A non-empty top adds a third, invisible menu named TOP_NAME after the two visible ones.
		// clickableMenus counts only the two visible ones.
		assertEquals(2, res.getClickableMenus());
		ArrayList<Menu> menus = res.getMenus();
		assertEquals(3, menus.size());
		// The web host is prefixed to menu URLs. Image paths are the image host plus dir and file,
		// so /9 and b.png give IMG_HOST + /9/b.png.
		assertEquals(Constants.WEB_HOST + "/s", menus.get(1).getTarget());
		assertEquals("c.png", menus.get(1).getPressed().getName());
		assertEquals(Constants.IMG_HOST + "/9/b.png", menus.get(1).getSelected().getWebPath());
		assertTrue(menus.get(1).isVisible());
		assertEquals(Constants.TOP_NAME, menus.get(2).getName());
		assertFalse(menus.get(2).isVisible());
		// The top menu reuses the first menu's header object, not a copy.
		assertSame(menus.get(0).getHeader(), menus.get(2).getHeader());
	}

	@Test
	public void anAgencyWithoutATopPageHasOnlyItsMenus() throws Exception {
		// A null or empty top adds no top menu, and null input gives null.
		assertEquals(2, JsonParser.resourceParser(agency("null"), false).getMenus().size());
		assertEquals(2, JsonParser.resourceParser(agency("\"\""), false).getMenus().size());
		assertNull(JsonParser.resourceParser(null, true));
	}

	@Test
	public void aMapAnswerGivesPlacesOnlyWhenItsStatusIsOk() throws Exception {
		String places = "\"contents\":[{\"link\":\"/p\",\"title\":\"本店\",\"address\":\"港区\",\"lat\":35.5,\"lng\":139.25}]}";
		// lat and lng are read as doubles, so 139.25 comes back exactly.
		ArrayList<MapInfo> infos = JsonParser.mapInfoParser("{\"status\":\"OK\"," + places, false);
		assertEquals(1, infos.size());
		assertEquals(139.25, infos.get(0).getLng(), 0);
		assertEquals("/p", infos.get(0).getLink());
		// Any status other than OK, such as ZERO_RESULTS, gives null even when contents are
		// present.
		assertNull(JsonParser.mapInfoParser("{\"status\":\"ZERO_RESULTS\"," + places, false));
	}

	@Test
	public void aPropertyListThatIsFalseOrAFailedResultGivesNoQuestions() throws Exception {
		String property = "[{\"Property\":{\"code_id\":\"90\",\"name\":\"男性\",\"value\":\"1\",\"question\":\"性別\"}}]";
		// The answer is an array whose first element holds Result and PropertyList; each Property
		// entry becomes one UserProperty.
		assertEquals("男性", JsonParser.userPropertyParser("[{\"Result\":{\"result\":true},\"PropertyList\":" + property + "}]", false).get(0).getName());
		// A PropertyList of false, or a false result, gives null rather than an empty list.
		assertNull(JsonParser.userPropertyParser("[{\"Result\":{\"result\":true},\"PropertyList\":false}]", false));
		assertNull(JsonParser.userPropertyParser("[{\"Result\":{\"result\":false},\"PropertyList\":" + property + "}]", false));
	}

	@Test
	public void onlyATruePushAnswerCountsAsSaved() throws Exception {
		assertTrue(JsonParser.pushApiParser("{\"result\":true}"));
		assertFalse(JsonParser.pushApiParser("{\"result\":false}"));
		// Null input counts as not saved instead of throwing.
		assertFalse(JsonParser.pushApiParser(null));
	}
}
