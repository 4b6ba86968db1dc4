/*
 * Converts loosely typed values into kotlinx.serialization JSON trees. mapJsonValue handles a
 * single map entry's value and hands nested lists and maps to the two toJsonElement extensions,
 * which call each other recursively. Dates become strings through toISO8601. An Instant becomes
 * its toString text on API 26 and above. Unsupported values come back as null or are left out.
 */
package io.fenteno.common

import android.os.Build
import io.fenteno.views.toISO8601
import java.time.Instant
import java.util.Date
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Returns null when the value is null, a Long, a Double or any other unlisted type, so callers
 * must be ready to skip the entry.
 */
internal fun Map.Entry<String, *>.mapJsonValue(): JsonElement? {
    return when (val value = value) {
        is Date -> JsonPrimitive(value.toISO8601())
        is String -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Int -> JsonPrimitive(value)
        is Float -> JsonPrimitive(value)
        is Array<*> -> when {
            // Arrays convert only when every element has the same supported type. A mixed array
            // such as arrayOf("a", 1), or one that holds nulls, gives null. An empty array passes
            // the first check and becomes an empty JSON array.
            value.all { it is String } -> JsonArray(value.map { JsonPrimitive(it as String) })
            value.all { it is Int } -> JsonArray(value.map { JsonPrimitive(it as Int) })
            value.all { it is Float } -> JsonArray(value.map { JsonPrimitive(it as Float) })
            value.all { it is Boolean } -> JsonArray(value.map { JsonPrimitive(it as Boolean) })
            else -> null
        }
        is List<*> -> value.toJsonElement()
        is Map<*, *> -> value.toJsonElement()
        else -> {
            // Instant exists only from API 26, so on older devices it counts as unsupported and
            // yields null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && value is Instant) {
                JsonPrimitive(value.toString())
            } else {
                null
            }
        }
    }
}

/**
 * Null and unsupported items are dropped, so the result can be shorter than the list.
 */
internal fun List<*>.toJsonElement(): JsonElement {
    return JsonArray(mapNotNull { item ->
        when (item) {
            is Map<*, *> -> item.toJsonElement()
            is List<*> -> item.toJsonElement()
            is Date -> JsonPrimitive(item.toISO8601())
            is String -> JsonPrimitive(item)
            is Boolean -> JsonPrimitive(item)
            is Int -> JsonPrimitive(item)
            is Float -> JsonPrimitive(item)
            else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && item is Instant)  {
                JsonPrimitive(item.toString())
            } else {
                return@mapNotNull null
            }
        }
    })
}

/**
 * Keeps only entries with String keys; those with other keys, null values or unsupported values
 * are omitted.
 */
internal fun Map<*, *>.toJsonElement(): JsonElement {
    return JsonObject(
        mapNotNull { (key, value) ->
            if (key !is String || value == null) return@mapNotNull null
            key to when (value) {
                is Map<*, *> -> value.toJsonElement()
                is List<*> -> value.toJsonElement()
                is Date -> JsonPrimitive(value.toISO8601())
                is String -> JsonPrimitive(value)
                is Boolean -> JsonPrimitive(value)
                is Int -> JsonPrimitive(value)
                is Float -> JsonPrimitive(value)
                else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && value is Instant) {
                    JsonPrimitive(value.toString())
                } else {
                    return@mapNotNull null
                }
            }
        }.toMap()
    )
}
