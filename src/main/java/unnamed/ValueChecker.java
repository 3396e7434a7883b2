/*
 * Returns true only for values strictly greater than five, so five itself gives false.
 */
package unnamed;

public class ValueChecker {
    public static boolean isGreaterThanFive(int value) {
        return value > 5;
    }
}
