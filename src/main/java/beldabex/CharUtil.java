/*
 * Replaces special characters with spaces, so the string keeps its length. A character is special
 * if it is in the listed set, in the ASCII ranges '!'–'/' or ':'–'@', or in the CJK symbols and
 * punctuation block.
 */
package beldabex;

import java.util.HashMap;
import java.util.Map;

public class CharUtil {

	public static String filterSpecilCharacter(String str) {
		StringBuffer ret = new StringBuffer();
		for (int index = 0; index < str.length(); index++) {
			char iChar = str.charAt(index);
			if (!isSpecialCharacter(iChar)) {
				ret.append(iChar);
			} else {
				ret.append(" ");
			}
		}
		return ret.toString();
	}

	static public final char[] specialCharacter = { '“', '”', '（', '）', '《', '》', '[', ']', '·', '，', '\\',
			'%', '；' };

	/**
	 * Keys are the listed characters' code values, and lookups only test whether a key is present.
	 */
	static public Map<Integer, Integer> specialCharacterMap = new HashMap<Integer, Integer>();
	static {
		for (int i = 0; i < specialCharacter.length; i++) {
			char c = specialCharacter[i];
			Integer key = (int) c;
			specialCharacterMap.put(key, i);
		}
	}

	/**
	 * 是否是特别的字符
	 */
	public static boolean isSpecialCharacter(char iChar) {
		Integer key = (int) iChar;
		if (specialCharacterMap.get(key) != null) {
			return true;
		}
		if ((iChar >= 0x21) && (iChar <= 0x2F)) {
			return true;
		}
		if ((iChar >= 0x3A) && (iChar <= 0x40)) {
			return true;
		}
		if ((iChar >= 0x3000) && (iChar <= 0x303F)) {
			return true;
		}
		return false;
	}
}
