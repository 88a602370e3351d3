/*
 * ImageDownloadTask logs under TAG followed by "idt".
 */
package utils;

public class Globals {
    /** Prefix of the library's log tags. */
    public static final String TAG = "v2rayvpn";
}
