/*
 * Formats BigDecimal amounts as display text for money, quantities and percentages, and tests them
 * against zero, one or each other. The formatters map null to "-" and build a new DecimalFormat on
 * each call, so the separators follow the default locale. The tests use compareTo, so scale is
 * ignored and a null argument throws NullPointerException.
 */
package nl.alriza.mpluskassa.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public final class BigDecimalUtil {
	
	public static String formatMoney(final BigDecimal amount) {
		return formatMoney(amount, false);
	}
	
	/**
	 * A plus sign is added only when the flag is set and the amount is strictly positive, so 5
	 * gives "+5.00" while 0 and negative amounts are left unchanged.
	 */
	public static String formatMoney(final BigDecimal amount, final boolean showPlusForPositiveNumbers) {
		if (amount == null) {
			return "-";
		} else {
			
			DecimalFormat format = new DecimalFormat();
			// Equal minimum and maximum fix every result at two decimals, and extra digits round
			// half-even, so 2.345 becomes 2.34.
			format.setMaximumFractionDigits(2);
			format.setMinimumFractionDigits(2);
			
			if (showPlusForPositiveNumbers && BigDecimalUtil.moreThanZero(amount)) {
				return "+" + format.format(amount);
			} else {
				return format.format(amount);
			}
		}
	}
	
	public static String formatQuantity(final BigDecimal amount) {
		if (amount == null) {
			return "-";
		} else {
			DecimalFormat format = new DecimalFormat();
			format.setMaximumFractionDigits(3);
			// Trailing zeros are dropped, so 2.500 gives "2.5x" and 3 gives "3x".
			format.setMinimumFractionDigits(0);
			return format.format(amount) + "x";
		}
	}
	
	public static String formatPercentage(final BigDecimal amount) {
		if (amount == null) {
			return "-";
		} else {
			
			DecimalFormat format = new DecimalFormat();
			format.setMaximumFractionDigits(2);
			format.setMinimumFractionDigits(0);
			// The value is not multiplied by 100, so 21 gives "21%".
			return format.format(amount) + "%";
		}
	}
	
	public static boolean isZero(final BigDecimal bigDecimal) {
		return bigDecimal.compareTo(BigDecimal.ZERO) == 0;
	}

	public static boolean isZeroOrNull(final BigDecimal bigDecimal) {
		return bigDecimal == null || isZero(bigDecimal);
	}
	
	public static boolean isNotZero(final BigDecimal bigDecimal) {
		return isZero(bigDecimal) == false;
	}
	
	public static boolean isNotZeroAndNotNull(final BigDecimal bigDecimal) {
		return bigDecimal != null && isNotZero(bigDecimal);
	}
	
	public static boolean lessThanZero(final BigDecimal bigDecimal) {
		return bigDecimal.compareTo(BigDecimal.ZERO) < 0;
	}
	
	public static boolean lessThanOrIsZero(final BigDecimal bigDecimal) {
		return bigDecimal.compareTo(BigDecimal.ZERO) <= 0;
	}
	
	public static boolean moreThanZero(final BigDecimal bigDecimal) {
		return bigDecimal.compareTo(BigDecimal.ZERO) > 0;
	}
	
	public static boolean moreThanOrIsZero(final BigDecimal bigDecimal) {
		return bigDecimal.compareTo(BigDecimal.ZERO) >= 0;
	}
	
	public static boolean moreThanOne(final BigDecimal bigDecimal) {
		return bigDecimal.compareTo(BigDecimal.ONE) > 0;
	}
	
	public static boolean equal(final BigDecimal bigDecimalA, final BigDecimal bigDecimalB) {
		return bigDecimalA.compareTo(bigDecimalB) == 0;
	}
	
	public static boolean notEqual(final BigDecimal bigDecimalA, final BigDecimal bigDecimalB) {
		return equal(bigDecimalA, bigDecimalB) == false;
	}
}
