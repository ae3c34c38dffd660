/*
 * Formats a millisecond timestamp with an ordinal day, such as "Tuesday Mar, 21st 03:05 PM", using
 * the default locale and time zone.
 */
package com.zalvevik.app713744883.checkout

import com.google.android.gms.common.internal.Preconditions
import java.text.SimpleDateFormat

object DateFormatter {
    fun format(milliSeconds: Long): String {
        val date: String = SimpleDateFormat("d").format(milliSeconds)
        val suffix: String = daySuffix(date.toInt())
        return SimpleDateFormat("EEEE MMM, d'$suffix' hh:mm a").format(milliSeconds)
    }

    private fun daySuffix(day: Int): String {
        Preconditions.checkArgument(1 <= day && 31 >= day, "illegal day of month: $day")
        // Days 11 to 13 take "th"; otherwise the last digit decides, so 22 gives "nd" and 31 gives
        // "st".
        return if (day in 11..13) "th"
        else when (day % 10) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
    }
}
