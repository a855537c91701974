/*
 * Checks AppUtils' resident ID validation, money and date formatting and masking, and SqlUtil's
 * dictionary lookups, with no server. Robolectric supplies the application context that SqlUtil is
 * built with.
 */
package com.zentadex.xmgjj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zentadex.xmgjj.entity.WorkBook;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rest on: the resident ID check, money and date formats, masking, the dictionary. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void residentIdNeedsItsCheckDigitAndARealBirthDate() {
		assertTrue(AppUtils.isValidIdCard("350203198805120031"));
		assertTrue(AppUtils.isValidIdCard("11010519491231002x"));
		// Changing only the last character fails the check digit, while a lowercase x is accepted
		// as a check digit. The next two cases reject a birth-date part that is no real calendar
		// day and a 17-character number.
		assertFalse(AppUtils.isValidIdCard("350203198805120032"));
		assertFalse(AppUtils.isValidIdCard("350203198802300031"));
		assertFalse(AppUtils.isValidIdCard("35020319880512003"));
	}

	@Test
	public void moneyAndDatesAreShownAsTheScreensShowThem() {
		assertEquals("131,826.53", AppUtils.formatMoney("131826.53"));
		// Formatting its own comma output again gives the same string. At 0.005 the half rounds
		// up.
		assertEquals("1,200.00", AppUtils.formatMoney(AppUtils.formatMoney("1200")));
		assertEquals("0.01", AppUtils.formatMoney("0.005"));
		assertEquals("2022年03月15日", AppUtils.formatDateChinese("20220315"));
		// The first four and last four characters are kept and the ten between are masked. For
		// names, two characters keep only the first, and three keep the first and last.
		assertEquals("3502**********0031", AppUtils.maskIdCard("350203198805120031"));
		assertEquals("陈*", AppUtils.maskName("陈明"));
		assertEquals("陈*明", AppUtils.maskName("陈志明"));
	}

	@Test
	public void dictionaryLooksUpBothWaysInSeqnoOrderAndIsReplacedWhole() {
		SqlUtil dict = new SqlUtil(RuntimeEnvironment.getApplication());
		// Seqno "9" sorting before "10" shows the order is numeric, not by string.
		dict.saveWorkBooks(Arrays.asList(new WorkBook("10", "交通银行", "301", "BANKCODE"),
				new WorkBook("9", "中国银行", "104", "BANKCODE"), new WorkBook("1", "本人", "0", "RELATIVE")), "3");
		assertEquals("104", dict.queryCodeByName("中国银行", "BANKCODE"));
		assertEquals("交通银行", dict.queryNameByCode("301", "BANKCODE"));
		// An unknown code gives an empty string, not null.
		assertEquals("", dict.queryNameByCode("0", "BANKCODE"));
		assertEquals(Arrays.asList("中国银行", "交通银行"), dict.queryNamesByType("BANKCODE"));
		// A second save replaces the whole dictionary, other types included: afterwards the
		// RELATIVE entry is gone too.
		dict.saveWorkBooks(Arrays.asList(new WorkBook("1", "兴业银行", "309", "BANKCODE")), "1");
		assertEquals(Arrays.asList("兴业银行"), dict.queryNamesByType("BANKCODE"));
		assertEquals("", dict.queryCodeByName("本人", "RELATIVE"));
	}
}
