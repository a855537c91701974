/*
 * Formats the current date and time as message fields and display strings, and shifts or converts
 * yyyyMMdd dates, all with Locale.CHINA SimpleDateFormat instances.
 */
package com.zentadex.xmgjj.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具: 报文中的日期为 yyyyMMdd, 时间为 HHmmss; 界面显示用 yyyy-MM-dd 或 yyyy年MM月dd日。
 */
public class DateUtils {

	private static String format(String pattern, Date date) {
		// A new SimpleDateFormat per call means no formatter is shared between threads;
		// SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 当前日期, 如 20240131 (报文 TrsDate)
	 */
	public static String getCurrentDateCompact() {
		return format("yyyyMMdd", new Date());
	}

	/**
	 * 当前日期, 如 2024-01-31 (界面显示)
	 */
	public static String getCurrentDateDashed() {
		return format("yyyy-MM-dd", new Date());
	}

	/**
	 * 当前时间, 如 093015 (报文 TrsTime)
	 */
	public static String getCurrentTime() {
		return format("HHmmss", new Date());
	}

	/**
	 * 一年前的今天, 如 20230131
	 */
	public static String getLastYearDate() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add clamps the day, so on 20240229 this gives 20230228.
		calendar.add(Calendar.YEAR, -1);
		return format("yyyyMMdd", calendar.getTime());
	}

	/**
	 * 按 pattern 解析 date, 加上 years 年(可为负)后按同一 pattern 返回; 无法解析时原样返回
	 */
	public static String addYearsToDate(String pattern, String date, int years) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
		try {
			Calendar calendar = Calendar.getInstance();
			// The parser is lenient by default, so an out-of-range field such as month 13 rolls
			// into the next year instead of failing. Feb 29 plus one year becomes Feb 28.
			calendar.setTime(sdf.parse(date));
			calendar.add(Calendar.YEAR, years);
			return sdf.format(calendar.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			return date;
		}
	}

	/**
	 * 20240131 或 2024-01-31 转为 2024年01月31日
	 */
	public static String parseDateToChinese(String date) throws ParseException {
		SimpleDateFormat source = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Strict parsing makes 20240230 throw ParseException instead of rolling into March.
		source.setLenient(false);
		Date parsed = source.parse(date.trim().replace("-", "").replace("/", ""));
		return format("yyyy年MM月dd日", parsed);
	}
}
