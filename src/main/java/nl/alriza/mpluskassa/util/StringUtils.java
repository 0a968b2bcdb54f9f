/*
 * Treats a null or zero-length string as empty, while a string of only whitespace counts as not
 * empty.
 */
package nl.alriza.mpluskassa.util;

public class StringUtils {
	
	public static boolean isNullOrEmpty(final String value) {
		return value == null || value.isEmpty();
	}
}
