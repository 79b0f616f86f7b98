/*
 * Static, stateless text helpers, held in an abstract class that has no instances. Some methods
 * convert full-width characters and Chinese punctuation to half-width or map numbers to Chinese
 * month and weekday names. Others validate e-mail, phone, ID card, plate, postcode, user-name and
 * password formats by regular expression. The rest round decimals, drop characters outside the XML
 * range, and insert dashes into codes and phone numbers. toCodeFrom and toMobileFrom are built on
 * stringinsert, toMobileFrom uses isMobile, and unicodeToChinese uses isEmpty.
 */
package com.evnotix.selene.utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串处理工具类
 */
public abstract class StringUtils {

	/**
	 * 全角转换为半角
	 * 
	 * @param input
	 * @return
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// U+3000, the ideographic space, becomes an ASCII space.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Full-width forms U+FF01 to U+FF5E map to ASCII 33 to 126 by subtracting 65248. For
			// example, '０' (65296) becomes '0' (48).
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	public static String formatMonth(String month) {
		String idChinaString = "";
		// Only the suffix is checked, so "2023-05" gives 五月. A value ending in 0 other than 10
		// matches nothing and yields "".
		if (month.endsWith("1")) {
			idChinaString = "一月";
		} else if (month.endsWith("2")) {
			idChinaString = "二月";
		} else if (month.endsWith("3")) {
			idChinaString = "三月";
		} else if (month.endsWith("4")) {
			idChinaString = "四月";
		} else if (month.endsWith("5")) {
			idChinaString = "五月";
		} else if (month.endsWith("6")) {
			idChinaString = "六月";
		} else if (month.endsWith("7")) {
			idChinaString = "七月";
		} else if (month.endsWith("8")) {
			idChinaString = "八月";
		} else if (month.endsWith("9")) {
			idChinaString = "九月";
		} else if (month.endsWith("10")) {
			idChinaString = "十月";
		}
		// These checks run after the chain above, because "11" and "12" already matched the "1"
		// and "2" branches. They overwrite 一月 and 二月 with the right names.
		if (month.endsWith("11")) {
			idChinaString = "十一月";
		}
		if (month.endsWith("12")) {
			idChinaString = "十二月";
		}
		return idChinaString;
	}

	public static String getChineseByNum(List<Integer> num) {
		String wdStr = "";
		Iterator<Integer> iterator = num.iterator();
		while (iterator.hasNext()) {
			switch (iterator.next().intValue()) {
			// 1 to 6 map to 一 to 六, and 7 maps to 日 (Sunday). Other values are skipped.
			case 1:
				wdStr += "一" + "/";
				break;
			case 2:
				wdStr += "二" + "/";
				break;
			case 3:
				wdStr += "三" + "/";
				break;
			case 4:
				wdStr += "四" + "/";
				break;
			case 5:
				wdStr += "五" + "/";
				break;
			case 6:
				wdStr += "六" + "/";
				break;
			case 7:
				wdStr += "日" + "/";
				break;
			}
		}

		// Removes the trailing '/', so [1, 3, 7] gives "一/三/日". The list needs at least one value
		// from 1 to 7, or wdStr is "" and substring(0, -1) throws.
		return wdStr.substring(0, wdStr.length() - 1);
	}

	/**
	 * 检查邮件
	 * 
	 * @param inputStr
	 * @return
	 */
	public static boolean isEmail(String inputStr) {
		Pattern pattern = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		// matches() requires the whole string to fit the pattern, not just a substring.
		return pattern.matcher(inputStr).matches();
	}

	/**
	 * 判断字符串是否为null、空串或只含空白字符
	 * 
	 * @param str
	 *            要检查的字符串，可为null
	 * @return 为null、空串或只含空白字符时返回true
	 */
	public static boolean isEmpty(String str) {
		if (str == null || str.length() == 0) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 检查身份证
	 * 
	 * @param inputStr
	 * @return
	 */
	public static boolean isIdCard(String inputStr) {
		// A non-zero digit, 13 to 16 more digits, then one letter or digit, so 15 to 18 characters
		// in total.
		String IDCARD_STRING = "[1-9]\\d{13,16}[a-zA-Z0-9]{1}";
		return Pattern.matches(IDCARD_STRING, inputStr);
	}

	/**
	 * 检查手机
	 * 
	 * @param inputStr
	 * @return
	 */
	public static boolean isMobile(String inputStr) {
		// An optional "+digits" prefix, then 11 digits starting with 1 and a second digit of 3, 4,
		// 5, 7 or 8.
		String MOBILE_STRING = "(\\+\\d+)?1[34578]\\d{9}$";
		return Pattern.matches(MOBILE_STRING, inputStr);
	}

	/**
	 * 判断字符串是否都是数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(Object str) {
		boolean result = false;
		if (str != null) {
			String tempString = str.toString();
			// An empty string skips the loop and returns true. Character.isDigit also accepts
			// non-ASCII Unicode digits.
			int sz = tempString.length();
			for (int i = 0; i < sz; i++) {
				if (Character.isDigit(tempString.charAt(i)) == false) {
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * 密码规则：5-20位，由字母、数字、下划线及部分特殊字符组成
	 * 
	 * @param password
	 * @return
	 */
	public static boolean isPassword(String password) {
		// A single bracketed character class repeated 5 to 20 times, so only length and allowed
		// characters are checked.
		String REGX = "[A-Za-z0-9_[\\ ,\\.,\\`,\\~,\\!,\\@,\\#,\\$,\\%,\\^,\\+,\\*,\\&,\\\\,\\/,\\?,\\|,\\:,\\.,\\,\\{,\\},\\(,\\),\\\'',\\;,\\=,\"]]{5,20}$";
		return Pattern.matches(REGX, password);
	}

	/**
	 * 手机号验证
	 * 
	 * @param str
	 * @return 验证通过返回true
	 */
	public static boolean isPhone(String str) {
		String MOBILE_STRING = "(\\+\\d+)?1[3458]\\d{9}$";
		// Accepts 7 to 13 bare digits, or area-number forms with an optional extension, such as
		// "010-12345678" or "0755-1234567-89".
		String regex = "((\\d{7,13})|^((\\d{3,4})-(\\d{7,8})|(\\d{3,4})-(\\d{7,8})-(\\d{1,4})|(\\d{7,8})-(\\d{1,4}))$)";
		return Pattern.matches(MOBILE_STRING, str) || Pattern.matches(regex, str);
	}

	/**
	 * 车牌号
	 * 
	 * @param inputStr
	 * @return
	 */
	public static boolean isPlateNumber(String inputStr) {
		// One CJK character in U+4E00 to U+9FA5, one uppercase letter, then five uppercase
		// letters, digits or underscores, e.g. "京A12345".
		String Plate_Number = "^[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}$";
		return Pattern.matches(Plate_Number, inputStr);
	}
	/**
	 * 邮编
	 * 
	 * @param inputStr
	 * @return
	 */
	public static boolean isPost(String inputStr) {
		// Six digits with a non-zero first digit.
		String postString = "[1-9]\\d{5}";
		return Pattern.matches(postString, inputStr);
	}

	/**
	 * 用户名验证
	 * 
	 * @param inputStr
	 * @return
	 */
	public static boolean isUserName(String inputStr) {
		// A letter or digit followed by 3 to 19 word characters, so 4 to 20 characters in total.
		String STRING = "^[a-zA-Z0-9]\\w{3,19}$";
		return Pattern.matches(STRING, inputStr);
	}

	/**
	 * 精度处理
	 * 
	 * @param amount
	 * @param scale
	 * @return
	 */
	public static String setScale(Double amount, Integer scale) {
		String res = null;
		if (amount == null) {
			return res;
		}
		if (scale == null) {
			// A null scale defaults to two decimal places. A null amount has already returned
			// null.
			scale = 2;
		}
		// BigDecimal.valueOf takes the double's shortest decimal form, so 2.675 rounds half up to
		// 2.68.
		BigDecimal b = BigDecimal.valueOf(amount);
		res = b.setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
		return res;
	}

	/**
	 * 将中文括号、感叹号、冒号替换为半角，并去掉『』
	 * 
	 * @param str
	 * @return
	 */
	public static String stringFilter(String str) {
		str = str.replace("（", "(");
		str = str.replace("）", ")");
		str = str.replaceAll("！", "!").replaceAll("：", ":");
		String regEx = "[『』]"; // 清除掉特殊字符
		Pattern p = Pattern.compile(regEx);
		// Removes 『 and 』, then trims leading and trailing whitespace.
		return p.matcher(str).replaceAll("").trim();
	}

	public static String stringinsert(String a, String b, int k) {
		StringBuilder sb = new StringBuilder(a);
		// k must be between 0 and a.length(), or insert throws StringIndexOutOfBoundsException.
		sb.insert(k, b);
		return sb.toString();
	}

	/**
	 * 去除掉所有非法的Unicode编码
	 * 
	 * @param input
	 * @return
	 */
	public static String stripNonValidXMLCharacters(String input) {
		// null and "" both return "".
		if (input == null || ("".equals(input)))
			return "";
		StringBuilder out = new StringBuilder();
		// Whole code points are read, so a surrogate pair such as an emoji is kept.
		int current;
		for (int i = 0; i < input.length(); i += Character.charCount(current)) {
			current = input.codePointAt(i);
			// Keeps only code points in the XML 1.0 Char ranges. Unpaired surrogates (U+D800 to
			// U+DFFF) and most control characters are dropped.
			if ((current == 0x9) || (current == 0xA) || (current == 0xD)
					|| ((current >= 0x20) && (current <= 0xD7FF))
					|| ((current >= 0xE000) && (current <= 0xFFFD))
					|| ((current >= 0x10000) && (current <= 0x10FFFF)))
				out.appendCodePoint(current);
		}
		return out.toString();
	}

	public static String toCodeFrom(String code) {
		// The second index counts the dash already inserted. "12345678901" becomes "1234-5678901",
		// then "1234-5678-901", so code needs at least 8 characters.
		return stringinsert(stringinsert(code, "-", 4), "-", 9);
	}

	public static Date toDate(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			// Returns null when strDate does not parse. A new formatter is created per call, so
			// calls share no formatter state.
			date = formatter.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 字符排版
	 * 
	 * @param str
	 * @return str
	 */
	public static String toMobileFrom(String str) {
		// Numbers starting with these three-digit area codes get a dash after the code, e.g.
		// "01012345678" becomes "010-12345678".
		if (str.startsWith("010") || str.startsWith("021")
				|| str.startsWith("022") || str.startsWith("023")
				|| str.startsWith("024") || str.startsWith("025")
				|| str.startsWith("027") || str.startsWith("028")
				|| str.startsWith("029") || str.startsWith("020")) {

			return stringinsert(str, "-", 3);
		}
		// Mobile numbers split 3-4-4: "13812345678" becomes "138-12345678", then "138-1234-5678".
		// Anything else gets a dash after four characters, e.g. "07551234567" becomes
		// "0755-1234567".
		return isMobile(str) ? stringinsert(stringinsert(str, "-", 3), "-", 8)
				: stringinsert(str, "-", 4);
	}

	/**
	 * 逐字符复制字符串
	 * 
	 * @param temp
	 *            输入字符串
	 * @return 内容相同的新字符串
	 */
	public static String unicodeToChinese(String temp) {
		StringBuilder stringBuilder = new StringBuilder();
		if (!isEmpty(temp)) {

		}
		// The copy is char by char, so the result equals temp. temp must not be null, because
		// temp.length() is called whatever isEmpty returned.
		for (int i = 0; i < temp.length(); i++) {
			stringBuilder.append(temp.charAt(i));
		}
		return stringBuilder.toString();
	}
}
