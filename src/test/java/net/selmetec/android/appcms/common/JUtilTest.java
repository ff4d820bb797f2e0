/*
 * Pins JUtil's string, random, file-name and date helpers with fixed inputs and expected outputs.
 * Neither Android nor the server is involved.
 */
package net.selmetec.android.appcms.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class JUtilTest {
	@Test
	public void nullsAndEmptiness() {
		// nvl treats null and the text "null" alike and gives the default, which is empty unless
		// one is passed; other values are trimmed. isEmpty does not trim, so a single space is not
		// empty.
		assertEquals("", JUtil.nvl(null));
		assertEquals("", JUtil.nvl("null"));
		assertEquals("a b", JUtil.nvl(" a b "));
		assertEquals("-", JUtil.nvl("null", "-"));
		assertTrue(JUtil.isEmpty(null));
		assertTrue(JUtil.isEmpty("null"));
		assertTrue(JUtil.isEmpty(""));
		assertFalse(JUtil.isEmpty(" "));
	}

	@Test
	public void randomStringsHaveTheAskedLengthFromTheirAlphabet() {
		String random = JUtil.getRandomStr(200);
		assertEquals(200, random.length());
		assertTrue(random.matches("[A-Za-z0-9_-]+"));
		// Two 200-character draws from a 64-symbol alphabet are not expected to match.
		assertFalse(random.equals(JUtil.getRandomStr(200)));
	}

	@Test
	public void fileNamesSplitAtTheirLastDot() {
		// splitFileName trims the name and splits it at the last dot. With no dot, only a leading
		// dot or only a trailing dot, the whole name stays first and the extension is empty.
		assertArrayEquals(new String[] {"photo", "png"}, JUtil.splitFileName("photo.png"));
		assertArrayEquals(new String[] {"my.photo.v2", "png"}, JUtil.splitFileName(" my.photo.v2.png "));
		assertArrayEquals(new String[] {"photo", ""}, JUtil.splitFileName("photo"));
		assertArrayEquals(new String[] {".profile", ""}, JUtil.splitFileName(".profile"));
		assertArrayEquals(new String[] {"photo.", ""}, JUtil.splitFileName("photo."));
	}

	@Test
	public void datesAreFormattedAndShifted() {
		Calendar cal = new GregorianCalendar(2012, Calendar.MARCH, 4, 9, 5, 30);
		assertEquals("2012年03月04日 09時05分", JUtil.getFormattedDate(cal));
		assertEquals("2012年03月04日 09時05分", JUtil.getFormattedDate(cal.getTime()));
		assertEquals("2012/03/04", JUtil.getFormattedDate(cal, "yyyy/MM/dd"));
		assertEquals("2012-03-04 09:05:30", JUtil.getFormattedDate(cal.getTime(), Constants.FORMAT_OF_DATABASE_DATE));
		assertEquals("2012年03月04日 09時05分", JUtil.getFormattedDate("2012-03-04 09:05:30",
				Constants.FORMAT_OF_DATABASE_DATE, Constants.FORMAT_OF_DATE_TIME));
		// Text that does not fit the input pattern gives an empty string, not an exception.
		assertEquals("", JUtil.getFormattedDate("2012/03/04", Constants.FORMAT_OF_DATABASE_DATE, Constants.FORMAT_OF_DATE_TIME));

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// getDate shifts today by the given day count, here 1 for tomorrow. With a null pattern
		// the result has the yyyy-MM-dd HH:mm:ss shape.
		assertEquals(JUtil.getFormattedDate(tomorrow, "yyyy-MM-dd"), JUtil.getDate("yyyy-MM-dd", 1));
		assertTrue(JUtil.getDate(null).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}
}
