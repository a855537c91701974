/*
 * Hands out increasing batch ids taken from the clock. A synchronized last value keeps calls
 * within one millisecond distinct.
 */
package com.zentadex.xmgjj.utils;

/**
 * 上传材料用的工具.
 */
public class UpLoadUtils {

	private static long lastId = 0;

	/**
	 * 生成材料批次的唯一编号(uniqueNo / FILE_UNICODE): 当前毫秒数,
	 * 同一毫秒内多次调用时依次加一, 保证本进程内每次得到的编号都不同且递增.
	 */
	public static synchronized long generateUniqueId() {
		long id = System.currentTimeMillis();
		// Example: two calls at millisecond 1000 give 1000, then 1001. A clock that moves
		// backwards also gets lastId + 1.
		if (id <= lastId) {
			id = lastId + 1;
		}
		lastId = id;
		return id;
	}
}
