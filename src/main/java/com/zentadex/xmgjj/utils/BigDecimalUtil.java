/*
 * Does double arithmetic through BigDecimal values built from each operand's Double.toString form,
 * so 0.3 minus 0.1 gives 0.2 rather than 0.19999999999999998.
 */
package com.zentadex.xmgjj.utils;

import java.math.BigDecimal;

/**
 * bigDecimal
 */
public class BigDecimalUtil {
	public static double subtract2(double bd1, double bd2) {
		BigDecimal b1 = new BigDecimal(Double.toString(bd1));
		BigDecimal b2 = new BigDecimal(Double.toString(bd2));
		return b1.subtract(b2).doubleValue();
	}

	/**
	 * Rounds half-up to scale decimals, so 10 divided by 3 at scale 2 gives 3.33. A zero divisor
	 * throws ArithmeticException.
	 */
	public static double divide2(double bd1, double bd2, int scale) {
		BigDecimal b1 = new BigDecimal(Double.toString(bd1));
		BigDecimal b2 = new BigDecimal(Double.toString(bd2));
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static double multiply2(double bd1, double bd2) {
		BigDecimal b1 = new BigDecimal(Double.toString(bd1));
		BigDecimal b2 = new BigDecimal(Double.toString(bd2));
		return b1.multiply(b2).doubleValue();
	}
}
