/*
 * Reads the default zone on every call, so a zone change on the device shows up at the next call.
 */
package android.support.v4.media.session

import java.util.TimeZone

object DeviceTimeZone {
    /** The device's time-zone id, such as "Asia/Tehran". */
    fun id(): String = TimeZone.getDefault().id
}
