/*
 * Strips diacritics by replacing characters one for one from a static lookup table, so the result
 * always has the same length as the input.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

public class AccentUtils {

	private static Map<Character, Character> accentMap;

	/**
	 * Remove the accents from the characters in a given String.
	 */
	public static String removeAccents(String original) {

		// The table is filled on the first call and reused afterwards. It covers Latin vowels with
		// grave, acute, circumflex, tilde and diaeresis, plus Ñ, Ç, the ordinal indicators, the
		// section sign and the superscript digits, which map to letters, S or plain digits.
		if(accentMap == null || accentMap.size() == 0) {
			accentMap = new HashMap<Character, Character>();
			accentMap.put('À', 'A');
			accentMap.put('Á', 'A');
			accentMap.put('Â', 'A');
			accentMap.put('Ã', 'A');
			accentMap.put('Ä', 'A');
			accentMap.put('È', 'E');
			accentMap.put('É', 'E');
			accentMap.put('Ê', 'E');
			accentMap.put('Ë', 'E');
			accentMap.put('Í', 'I');
			accentMap.put('Ì', 'I');
			accentMap.put('Î', 'I');
			accentMap.put('Ï', 'I');
			accentMap.put('Ù', 'U');
			accentMap.put('Ú', 'U');
			accentMap.put('Û', 'U');
			accentMap.put('Ü', 'U');
			accentMap.put('Ò', 'O');
			accentMap.put('Ó', 'O');
			accentMap.put('Ô', 'O');
			accentMap.put('Õ', 'O');
			accentMap.put('Ö', 'O');
			accentMap.put('Ñ', 'N');
			accentMap.put('Ç', 'C');
			accentMap.put('ª', 'A');
			accentMap.put('º', 'O');
			accentMap.put('§', 'S');
			accentMap.put('³', '3');
			accentMap.put('²', '2');
			accentMap.put('¹', '1');

			accentMap.put('à', 'a');
			accentMap.put('á', 'a');
			accentMap.put('â', 'a');
			accentMap.put('ã', 'a');
			accentMap.put('ä', 'a');
			accentMap.put('è', 'e');
			accentMap.put('é', 'e');
			accentMap.put('ê', 'e');
			accentMap.put('ë', 'e');
			accentMap.put('í', 'i');
			accentMap.put('ì', 'i');
			accentMap.put('î', 'i');
			accentMap.put('ï', 'i');
			accentMap.put('ù', 'u');
			accentMap.put('ú', 'u');
			accentMap.put('û', 'u');
			accentMap.put('ü', 'u');
			accentMap.put('ò', 'o');
			accentMap.put('ó', 'o');
			accentMap.put('ô', 'o');
			accentMap.put('õ', 'o');
			accentMap.put('ö', 'o');
			accentMap.put('ñ', 'n');
			accentMap.put('ç', 'c');
		}

		// Null input gives an empty string rather than an exception.
		if(original == null)
			return "";

		StringBuilder sb = new StringBuilder(original);
		for (int i = 0; i < original.length(); i++) {
			// Characters absent from the table are kept, e.g. "Ñandú!" becomes "Nandu!".
			Character c = accentMap.get(sb.charAt(i));
			if (c != null) {
				sb.setCharAt(i, c.charValue());
			}
		}
		return sb.toString();
	}

}
