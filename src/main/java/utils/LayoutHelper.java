/*
 * Builds LinearLayout params from dp values, converted with the system display density rather than
 * that of any one window.
 */
package utils;

import android.content.res.Resources;
import android.widget.LinearLayout;

public class LayoutHelper {
    /**
     * Layout params whose sizes (when not negative) and margins are dp; a negative size is taken
     * as given, MATCH_PARENT (-1) or WRAP_CONTENT (-2).
     */
    public static LinearLayout.LayoutParams createLinear(int width, float height, int gravity,
                                                         int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size(width), size(height));
        params.gravity = gravity;
        params.setMargins(dp(left), dp(top), dp(right), dp(bottom));
        return params;
    }

    private static int size(float size) {
        // At density 2.0, 50 becomes 100 px, 0 stays 0, and -1 passes through as MATCH_PARENT.
        return size < 0 ? (int) size : dp(size);
    }

    private static int dp(float value) {
        // ceil rounds part pixels up: at density 1.5, 10 dp is 15 px and 11 dp is 16.5, which
        // becomes 17.
        return (int) Math.ceil(value * Resources.getSystem().getDisplayMetrics().density);
    }
}
