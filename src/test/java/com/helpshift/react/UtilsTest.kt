/*
 * Checks the JSON helpers that turn strings passed from React into maps. Nested arrays and objects
 * become lists and maps, and JSON null stays null. Empty, null, non-object or broken input yields
 * an empty map, and only the unparsable inputs are logged.
 */
package com.helpshift.react

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun configFromReactBecomesMaps() {
        assertEquals(
            mapOf("enableContactUs" to "always", "tags" to listOf("vip", 2), "cifs" to mapOf("paid" to true), "none" to null),
            Utils.getSanitisedApiConfig("""{"enableContactUs":"always","tags":["vip",2],"cifs":{"paid":true},"none":null}""")
        )
        // The string map turns every value into its string, so the number 3 arrives as "3".
        assertEquals(mapOf("name" to "Ada", "level" to "3"), Utils.getJsonStringToStringMap("""{"name":"Ada","level":3}"""))
        assertTrue(Utils.isValidJsonString("""{"a":[1]}"""))
        assertTrue(Utils.isValidJsonString("[1]"))
        assertFalse(Utils.isValidJsonString("{a:"))
        // A top-level array counts as valid JSON, while the empty string does not.
        assertFalse(Utils.isValidJsonString(""))
    }

    @Test
    fun emptyOrBadJsonGivesAnEmptyMapAndLogsOnlyTheBadOnes() {
        assertEquals(emptyMap<String, Any>(), Utils.getSanitisedApiConfig(""))
        assertEquals(emptyMap<String, Any>(), Utils.getSanitisedApiConfig(null))
        // A top-level array is valid JSON but not an object, so the config map comes back empty.
        assertEquals(emptyMap<String, Any>(), Utils.getSanitisedApiConfig("[1]"))
        assertEquals(emptyMap<String, String>(), Utils.getJsonStringToStringMap("{broken"))

        // Two lines are logged for four inputs. The empty and null configs return without a log,
        // while the array config and the broken data string each log once under their own message.
        assertEquals(
            listOf("Error in parsing the Config from React", "Error in parsing the data from React"),
            ShadowLog.getLogsForTag(Utils.TAG).map { it.msg }
        )
    }
}
