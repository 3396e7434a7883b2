package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats numbers with a fixed count of decimals.
 */
public class NumberFormatter {
  /** powers[n] is 10 to the n. */
  public static final int[] powers = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000 };

  /**
   * Appends value with exactly decimals digits after the point, rounded half up when round is set,
   * else cut off.
   */
  public static void format(double value, int decimals, StringBuffer buffer, boolean round) {
    BigDecimal number = new BigDecimal(Double.toString(value));
    buffer.append(number.setScale(decimals, round ? RoundingMode.HALF_UP : RoundingMode.DOWN).toPlainString());
  }
}
