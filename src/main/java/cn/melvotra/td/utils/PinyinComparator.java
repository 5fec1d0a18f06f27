/*
 * Orders section keys so that keys starting with a letter come before all others, each group
 * sorted by String.compareTo.
 */
package cn.melvotra.td.utils;

import java.util.Comparator;

/**
 * Orders pinyin keys alphabetically, keys that do not start with a letter ("#") last.
 */
public class PinyinComparator implements Comparator<String> {

	@Override
	public int compare(String a, String b) {
		boolean aLetter = a.length() > 0 && Character.isLetter(a.charAt(0));
		boolean bLetter = b.length() > 0 && Character.isLetter(b.charAt(0));
		// Only a mixed pair is decided here: "A" against "#" gives -1, although compareTo alone
		// would put '#' (35) before 'A' (65). Character.isLetter also counts Chinese characters as
		// letters.
		if (aLetter != bLetter) {
			return aLetter ? -1 : 1;
		}
		return a.compareTo(b);
	}
}
