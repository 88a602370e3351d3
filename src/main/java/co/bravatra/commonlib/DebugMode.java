/*
 * A single process-wide static switch that stays off until some code sets enabled.
 */
package co.bravatra.commonlib;

/** The library's debug flag: extra logging while enabled. */
public class DebugMode {
    public static boolean enabled = false;
}
