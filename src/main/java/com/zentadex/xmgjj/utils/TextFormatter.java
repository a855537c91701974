/*
 * Masks names and ID numbers for display, and formats money strings with thousands grouping,
 * keeping the input's decimals up to two, plus a 元 suffix.
 */
package com.zentadex.xmgjj.utils;

import java.text.DecimalFormat;

public class TextFormatter {
	
	public static String maskName(String name){
		String formatName = "";
		// Null gives the text "null", and empty or one-character names come back unchanged.
		// Otherwise only the ends stay: "Alice" becomes "A***e", and a two-character name keeps
		// its first character plus "*".
		if (name == null || name.length() < 2) {
			formatName = formatName + name;
			return formatName;
		}
		if (name.length() == 2) {
			formatName = formatName + name.charAt(0);
			formatName = formatName + "*";
		} else {
			int last = name.length() - 2;
			String str = "";
			for (int i = 0; i < last; i++) {
				str = str + "*";
			}
			formatName = formatName + name.charAt(0) + str
					+ name.charAt(name.length() - 1);
		}
		return formatName;
	}
	
	public static String maskIdCard(String id){
		// Needs at least 14 characters; the ten characters from index 4 are replaced by asterisks.
		return id.replaceFirst(id.substring(4, 14), "**********");
	}
	
	public static String formatMoney(String rowValue) {
		DecimalFormat df0 = new DecimalFormat("###,##0");
		DecimalFormat df1 = new DecimalFormat("###,##0.0");
		DecimalFormat df2 = new DecimalFormat("###,##0.00");
		DecimalFormat df3 = new DecimalFormat("###,##0.");
		double data = 0.0d;
		// The number of decimals in the input picks the pattern: "1234.5" gives "1,234.5元", three
		// or more decimals round to two, and unparsable text prints "0元".
		if (rowValue.indexOf(".") > 0) {
			if (rowValue.length() - rowValue.indexOf(".") - 1 == 0) {
				df0 = df3;
			} else if (rowValue.length() - rowValue.indexOf(".") - 1 == 1) {
				df0 = df1;
			} else {
				df0 = df2;
			}

		}
		try {
			data = Double.parseDouble(rowValue);
		} catch (Exception e) {

		}
		return df0.format(data) + "元";
	}
}
