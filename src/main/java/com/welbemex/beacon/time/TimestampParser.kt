package com.welbemex.beacon.time

import java.text.DateFormat
import java.text.SimpleDateFormat

object TimestampParser {
    private val dateFormat: DateFormat by lazy {
        // Pattern letters XXX accept offsets such as -07:00 or Z.
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")
    }

    /**
     * Parse the given datetime into epoch seconds.
     *
     * The input datetime is expected to be formatted as ISO 8601 / RFC 3339
     * (e.g. "2019-06-25T11:51:01-07:00"). Returns null if it is missing or cannot be parsed.
     */
    fun parseToEpochSeconds(datetime: String?): Long? {
        return datetime?.let {
            // Milliseconds divided by 1000 truncate; any parse exception yields null.
            runCatching { dateFormat.parse(datetime).time / 1000 }
                .getOrNull()
        }
    }
}
