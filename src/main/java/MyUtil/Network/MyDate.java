/*
 * Formats the current time with Locale.US patterns, and pads small numbers to two digits.
 */
package MyUtil.Network;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * 日期工具
 */
public class MyDate {

	// 依格式取得目前時間，例如 "yyyy/MM/dd HH:mm:ss"
	public static String getDateByFormat(String pattern) {
		// Locale.US keeps the digits ASCII whatever the device language.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		return sdf.format(new Date());
	}

	// 補成兩位數：7 -> "07"，12 -> "12"
	public static String format(int value) {
		// Only 0 to 9 get a leading zero; other values pass unchanged, so -3 gives "-3" and 123
		// gives "123".
		if (value >= 0 && value < 10)
			return "0" + value;
		return String.valueOf(value);
	}

	// 今天的日期，格式 yyyyMMdd
	public static String getDate() {
		return getDateByFormat("yyyyMMdd");
	}
}
