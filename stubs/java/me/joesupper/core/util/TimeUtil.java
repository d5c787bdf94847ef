/* Replacement of the support library's time formatting (the library itself can't be had); every time is in milliseconds. */
package me.joesupper.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	private static String format(String pattern, long ms) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
	}

	public static String timeLongToStr(long ms) {
		return format("yyyy-MM-dd HH:mm:ss", ms);
	}

	public static String timeLongToMD(long ms) {
		return format("MM-dd", ms);
	}

	public static String timeLongToYMDHM(long ms) {
		return format("yyyy-MM-dd HH:mm", ms);
	}

	/** How long ago, e.g. "刚刚", "5分钟前", "3天前". */
	public static String formatTime(long ms) {
		long minutes = (System.currentTimeMillis() - ms) / 60000L;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 60 * 24) {
			return minutes / 60 + "小时前";
		} else if (minutes < 60 * 24 * 30) {
			return minutes / (60 * 24) + "天前";
		} else if (minutes < 60 * 24 * 365) {
			return minutes / (60 * 24 * 30) + "个月前";
		}
		return minutes / (60 * 24 * 365) + "年前";
	}
}
