package com.zalvevik.app713744883.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    /** A time in milliseconds as the live stream list shows it, e.g. "14 Nov 2023, 10:13 PM". */
    fun formatTimestamp(millis: Long): String {
        return SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(Date(millis))
    }
}
