/*
 * Checks how mapJsonValue turns the value of a map entry into a JSON element. Dates and instants
 * become ISO 8601 strings, and uniform arrays become JSON arrays. Values it cannot map give null,
 * or are left out when they sit inside a list or map.
 */
package io.fenteno.common

import java.time.Instant
import java.util.Date
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonExtensionsTest {
    /**
     * The epoch milliseconds end in 123, so the encoded date must show milliseconds. The Instant
     * below is the same second without them.
     */
    private val date = Date(1714558830123)

    /**
     * Wraps the value in a one-entry map, so the extension receives the Map.Entry it works on.
     */
    private fun entry(value: Any?): JsonElement? = mapOf("key" to value).entries.first().mapJsonValue()

    @Test
    fun valuesBecomeJsonWithDatesInIso8601() {
        assertEquals("\"2024-05-01T10:20:30.123Z\"", entry(date).toString())
        assertEquals("\"2024-05-01T10:20:30Z\"", entry(Instant.ofEpochSecond(1714558830)).toString())
        assertEquals("[1,2]", entry(arrayOf(1, 2)).toString())
        assertEquals("[\"a\",\"b\"]", entry(arrayOf("a", "b")).toString())
        assertEquals("[true]", entry(arrayOf(true)).toString())
        assertEquals("1.5", entry(1.5f).toString())
    }

    @Test
    fun mixedArraysAndUnsupportedValuesAreDropped() {
        // An array that mixes ints and strings is rejected as a whole, and so is a Long.
        assertNull(entry(arrayOf(1, "a")))
        assertNull(entry(5L))
        // Inside lists and maps, unmappable items are left out instead of failing the whole value:
        // the Long, the entry with the key 3 and the null value. Nested dates are still encoded.
        assertEquals(
            Json.parseToJsonElement("""{"list":[1,"a",{"at":"2024-05-01T10:20:30.123Z"},[false]],"map":{"n":2}}"""),
            entry(mapOf("list" to listOf(1, "a", 5L, mapOf("at" to date), listOf(false)), "map" to mapOf("n" to 2, 3 to "x", "none" to null)))
        )
    }
}
