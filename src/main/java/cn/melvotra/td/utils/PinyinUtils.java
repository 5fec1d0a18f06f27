/*
 * Turns a name into upper-case, toneless pinyin, either in full or as one letter per character,
 * for sorting and grouping names. convert walks the trimmed name character by character and asks
 * pinyinOf for each one. pinyinOf passes ASCII letters through upper-cased, looks up every other
 * character with pinyin4j using the shared FORMAT, and falls back to "#".
 */
package cn.melvotra.td.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Upper-case pinyin of a name for sorting and sections: a Chinese character gives its pinyin, a
 * Latin letter itself, anything else "#". The result is never empty.
 */
public class PinyinUtils {

	/**
	 * Configured once in the static block below and shared by every call: upper case with no tone
	 * digits, so lookups return "ZHANG" rather than "zhang1".
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/** The full pinyin, e.g. "张三" gives "ZHANGSAN". */
	public static String getPinyin(String name) {
		return convert(name, false);
	}

	/** The first letter of each character's pinyin, e.g. "张三" gives "ZS". */
	public static String getInitials(String name) {
		return convert(name, true);
	}

	private static String convert(String name, boolean initials) {
		StringBuilder sb = new StringBuilder();
		if (name != null) {
			for (char c : name.trim().toCharArray()) {
				String py = pinyinOf(c);
				// py is never empty, so substring(0, 1) always has a character to take; "A张" gives
				// "AZHANG" or "AZ", and a digit adds "#" in both modes.
				sb.append(initials ? py.substring(0, 1) : py);
			}
		}
		// A null or all-blank name appends nothing and reaches the "#" branch.
		return sb.length() == 0 ? "#" : sb.toString();
	}

	private static String pinyinOf(char c) {
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(Character.toUpperCase(c));
		}
		try {
			String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (all != null && all.length > 0 && all[0].length() > 0) {
				// For a character with several readings only the first is used; pinyin4j writes ü
				// as "U:", which is stored as "V", so "女" gives "NV".
				return all[0].replace("U:", "V");
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return "#";
	}
}
