/*
 * Maps each character below 0x80 to itself and every other one through getLetter, which encodes it
 * as GB2312 and finds the slot of its code in SecPosValue.
 */
package com.WeltaRen;

/**
 * Pinyin initials of Chinese names, looked up from the GB2312 code of each character: the first
 * level of GB2312 is ordered by pinyin, so its area-position code falls between the first codes of
 * two initials.
 */
public class PinyinConv {
	private static final int[] SecPosValue = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594,
			2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925,
			5249, 5590 };
	private static final char[] FirstLetter = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k',
			'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	/** True when the text holds only ASCII letters (the empty text too). */
	public static boolean IsAllLetter(String str) {
		return str.matches("[a-zA-Z]*");
	}

	/** Every Chinese character becomes its pinyin initial; other characters are kept. */
	public static String getFirstLetter(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			sb.append(c < 0x80 ? c : getLetter(c));
		}
		return sb.toString();
	}

	/**
	 * Two encoded bytes give code (lead - 160) * 100 + (trail - 160): bytes 0xC1 0xA2 give 33 *
	 * 100 + 2 = 3302, which lies in [3212, 3472), the eleventh slot, so 'l'. SecPosValue has one
	 * more entry than FirstLetter, so i + 1 stays in range. A code outside [1601, 5590), a
	 * character GB2312 cannot encode, or a failed encoding returns c unchanged.
	 */
	private static char getLetter(char c) {
		try {
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			if (bytes.length == 2) {
				int code = ((bytes[0] & 0xff) - 160) * 100 + (bytes[1] & 0xff) - 160;
				for (int i = 0; i < FirstLetter.length; i++) {
					if (code >= SecPosValue[i] && code < SecPosValue[i + 1]) {
						return FirstLetter[i];
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}
}
