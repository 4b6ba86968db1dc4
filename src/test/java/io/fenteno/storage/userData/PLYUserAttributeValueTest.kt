/*
 * Checks each user attribute value class: the type it reports and how value() turns its stored
 * form into a Kotlin value. It also checks how a UserAttribute decodes its type from JSON.
 */
package io.fenteno.storage.userData

import io.fenteno.models.UserAttribute
import java.time.Instant
import java.util.Date
import kotlinx.serialization.json.Json
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PLYUserAttributeValueTest {

    @Test
    fun eachValueKnowsItsType() {
        val values = listOf(
            PLYUserAttributeValue.StringValue("a"),
            PLYUserAttributeValue.BooleanValue(true),
            PLYUserAttributeValue.IntValue(1),
            PLYUserAttributeValue.FloatValue(1.5f),
            PLYUserAttributeValue.DateValue("2024-05-01T10:20:30.000Z"),
            PLYUserAttributeValue.InstantValue("2024-05-01T10:20:30Z"),
            PLYUserAttributeValue.StringArrayValue(listOf("a")),
            PLYUserAttributeValue.IntArrayValue(listOf(1)),
            PLYUserAttributeValue.FloatArrayValue(listOf(1.5f)),
            PLYUserAttributeValue.BooleanArrayValue(listOf(true))
        )
        // The values are listed in the enum's declaration order, so each class must report its own
        // constant, one to one.
        assertEquals(PLYUserAttributeType.entries, values.map { it.type() })
        // IntArrayValue hands its list back as an array, which is why assertArrayEquals is used.
        assertArrayEquals(arrayOf(1, 2), PLYUserAttributeValue.IntArrayValue(listOf(1, 2)).value())
    }

    @Test
    fun datesAndInstantsAreParsed() {
        assertEquals(Date(1714558830123), PLYUserAttributeValue.DateValue("2024-05-01T10:20:30.123Z").value())
        // An offset in the string is honoured: a time two hours later at +02:00 names the same
        // moment as the Z form above.
        assertEquals(Date(1714558830123), PLYUserAttributeValue.DateValue("2024-05-01T12:20:30.123+02:00").value())
        assertEquals(Instant.ofEpochSecond(1714558830), PLYUserAttributeValue.InstantValue("2024-05-01T10:20:30Z").value())
        // An instant string that cannot be parsed comes back unchanged as the string instead of
        // throwing.
        assertEquals("yesterday", PLYUserAttributeValue.InstantValue("yesterday").value())
    }

    @Test
    fun userAttributesDecodeWithTheirType() {
        // The type is decoded from its enum constant name.
        assertEquals(
            UserAttribute("plan", PLYUserAttributeType.STRING_ARRAY),
            Json.decodeFromString<UserAttribute>("""{"key":"plan","type":"STRING_ARRAY"}""")
        )
        // Both fields are optional and default to null.
        assertEquals(UserAttribute(null, null), Json.decodeFromString<UserAttribute>("{}"))
    }
}
