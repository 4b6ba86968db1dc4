package io.fenteno.views

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// ISO 8601 with milliseconds; dates are written in UTC ("Z"), and any offset is read back.
private fun iso8601Format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).apply {
    // A new formatter is built on every call, so no SimpleDateFormat is shared between threads.
    timeZone = TimeZone.getTimeZone("UTC")
}

/**
 * Throws a ParseException when the string is not an ISO 8601 date written by [toISO8601].
 */
internal fun String.toDate(): Date = iso8601Format().parse(this)!!

internal fun Date.toISO8601(): String = iso8601Format().format(this)
