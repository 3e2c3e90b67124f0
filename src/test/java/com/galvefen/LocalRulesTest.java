/*
 * Checks rules the app applies on the device without any server call. MainPreferences keeps a
 * capped search history and comma-joined collect lists. The GetMoney formatters round a price to
 * one decimal. DateUtil and ValueUtil convert values or fall back to a default. Each test builds
 * its own MainPreferences bound to the Robolectric application.
 */
package com.galvefen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvalia.comp.CFun;
import com.lorvalia.comp.DateUtil;
import com.lorvalia.comp.MainPreferences;
import com.lorvalia.comp.ValueUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules kept on the device: stored lists, prices, dates. */
@RunWith(RobolectricTestRunner.class)
public class LocalRulesTest {

	/**
	 * Every test here calls initPrefences with the test application before using any getter or
	 * setter.
	 */
	private MainPreferences prefs() {
		MainPreferences prefs = new MainPreferences();
		prefs.initPrefences(RuntimeEnvironment.getApplication());
		return prefs;
	}

	@Test
	public void searchHistoryKeepsTenNewestFirstAndEmptyClears() {
		MainPreferences prefs = prefs();
		// Twelve words are stored, but only the newest ten are kept, newest first, so w1 and w2
		// drop out and w3 becomes the tenth.
		for (int i = 1; i <= 12; i++)
			prefs.setSearchWord("w" + i);
		String[] words = prefs.getSearchWord().split(",");
		assertEquals(10, words.length);
		assertEquals("w12", words[0]);
		assertEquals("w3", words[9]);
		// Storing an empty word clears the whole history instead of adding an empty entry.
		prefs.setSearchWord("");
		assertEquals("", prefs.getSearchWord());
	}

	@Test
	public void collectListsMoveToFrontRemoveAndCap() {
		MainPreferences prefs = prefs();
		prefs.setCollectProduct("5", 1);
		prefs.setCollectProduct("7", 1);
		// Collecting 5 a second time does not duplicate it but moves it to the front, and every id
		// in the stored string carries a leading comma.
		prefs.setCollectProduct("5", 1);
		assertEquals(",5,7", prefs.getCollectProduct());
		prefs.setCollectProduct("7", 0);
		assertEquals(",5", prefs.getCollectProduct());
		prefs.setCollectBrand("3", 1);
		prefs.setCollectBrand("34", 1);
		prefs.setCollectBrand("4", 1);
		// Removing 3 leaves 34 in place, so removal matches whole ids and not substrings, and 4,
		// added last, comes first.
		prefs.setCollectBrand("3", 0);
		assertEquals(",4,34", prefs.getCollectBrand());
		// A hundred ids of five characters each (",1099") would make 500 characters, but the
		// string stays at 300, the sixty newest, which also pushes out the earlier 5.
		for (int i = 1000; i < 1100; i++)
			prefs.setCollectProduct(String.valueOf(i), 1);
		assertEquals(300, prefs.getCollectProduct().length());
		assertTrue(prefs.getCollectProduct().startsWith(",1099,1098"));
	}

	@Test
	public void pricesRoundToOneDecimal() {
		// 12.34 gives "12.3", 12.96 rounds up to "13" with no trailing ".0", and null gives an
		// empty string; three other classes' own GetMoney follow the same rule.
		assertEquals("12.3", CFun.GetMoney(12.34));
		assertEquals("13", CFun.GetMoney(12.96));
		assertEquals("", CFun.GetMoney(null));
		assertEquals("13", new ProductFragment().GetMoney(12.96));
		assertEquals("7.5", new WorthFragment().GetMoney(7.54));
		assertEquals("9", new BrandGridviewAdapter(RuntimeEnvironment.getApplication(), null, 320).GetMoney(8.96));
		// The part after the dash becomes the first element, with "0" second; text with no dash
		// yields "0" and "1".
		assertArrayEquals(new String[] { "70", "0" }, CFun.GetUserHeadImage("20240101120000-70"));
		assertArrayEquals(new String[] { "0", "1" }, CFun.GetUserHeadImage("nodash"));
	}

	@Test
	public void saleTimeLeftInDaysElseHoursAtLeastOne() {
		BrandGridviewAdapter brands = new BrandGridviewAdapter(RuntimeEnvironment.getApplication(), null, 320);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// One hour in milliseconds, typed as long so the multiples below stay in long arithmetic.
		long hour = 3600 * 1000L;
		// Fifty hours ahead shows as whole days (2), five and a half hours as whole hours (5), and
		// a time three hours past still shows 1 hour rather than zero or a negative.
		assertEquals("2天", brands.GetLimitDate(f.format(new Date(System.currentTimeMillis() + 50 * hour))));
		assertEquals("5小时", brands.GetLimitDate(f.format(new Date(System.currentTimeMillis() + 5 * hour + hour / 2))));
		assertEquals("1小时", brands.GetLimitDate(f.format(new Date(System.currentTimeMillis() - 3 * hour))));

		Date now = new Date();
		// GetMinite gives the first date minus the second in minutes, so a second date 90 minutes
		// later yields -90.
		assertEquals(-90, DateUtil.GetMinite(now, new Date(now.getTime() + 90 * 60 * 1000L)));
		// GetPreDate is yesterday's date at the fixed time 01:01:01.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(now.getTime() - 24 * hour)) + " 01:01:01",
				DateUtil.GetPreDate());
		// TryInt returns the default when the text is not a number and the parsed value otherwise,
		// and TryString turns a number into its text.
		assertEquals(7, ValueUtil.TryInt("x", 7));
		assertEquals(5, ValueUtil.TryInt("5", 7));
		assertEquals("5", ValueUtil.TryString(5, ""));
	}
}
