package com.calvora.ztx.util;

/**
 * Relative time text for tweets, such as 刚刚, 5分钟前 or 昨天.
 */
public class RelativeDateFormat {

	private static final long ONE_MINUTE = 60 * 1000L;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;
	private static final long ONE_MONTH = 30 * ONE_DAY;
	private static final long ONE_YEAR = 365 * ONE_DAY;

	/**
	 * millis is a time in milliseconds since the epoch. Under a minute ago, and any time in the
	 * future, gives 刚刚; 24 to 48 hours ago gives 昨天.
	 */
	public static String format(long millis) {
		long delta = System.currentTimeMillis() - millis;
		if (delta < ONE_MINUTE) {
			return "刚刚";
		}
		if (delta < ONE_HOUR) {
			return delta / ONE_MINUTE + "分钟前";
		}
		if (delta < ONE_DAY) {
			return delta / ONE_HOUR + "小时前";
		}
		if (delta < 2 * ONE_DAY) {
			return "昨天";
		}
		if (delta < ONE_MONTH) {
			return delta / ONE_DAY + "天前";
		}
		if (delta < ONE_YEAR) {
			return delta / ONE_MONTH + "月前";
		}
		return delta / ONE_YEAR + "年前";
	}
}
