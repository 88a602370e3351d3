package android.support.v4.media.session

import java.util.TimeZone

@Suppress("ClassName")
object f_2 {
    /** The device's time-zone id, such as "Asia/Tehran". */
    fun v(): String = TimeZone.getDefault().id
}
