/*
 * Checks that the five data processing purposes keep the same wire names along every path: the
 * custom serializer, the generated serializer, toString, fromName and the minified JSON of a set.
 * It pins down the two ways unknown names are handled: decoding fails, while lookup falls back to
 * Analytics. It also checks how each purpose maps to the public PLYDataProcessingPurpose wrapper.
 */
package io.fenteno.models.privacy

import io.fenteno.ext.PLYDataProcessingPurpose
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class DataProcessingPurposeTest {
    private val all = listOf(
        DataProcessingPurpose.Analytics,
        DataProcessingPurpose.Personalization,
        DataProcessingPurpose.ThirdPartyIntegrations,
        DataProcessingPurpose.IdentifiedAnalytics,
        DataProcessingPurpose.Campaigns
    )
    /**
     * The wire names follow the order of the list above. The third name is singular, and fromName
     * does not accept its plural form.
     */
    private val wireNames = listOf("analytics", "personalization", "third-party-integration", "identified-analytics", "campaigns")

    @Test
    fun purposesTravelUnderTheirWireNames() {
        // Encoding with DataProcessingPurposeSerializer and decoding with serializer() must agree,
        // so both use the same names.
        val json = Json.encodeToString(ListSerializer(DataProcessingPurposeSerializer), all)
        assertEquals(wireNames.joinToString(",", "[", "]") { "\"$it\"" }, json)
        assertEquals(all, Json.decodeFromString(ListSerializer(DataProcessingPurpose.serializer()), json))
        assertEquals(wireNames, all.map { it.toString() })
        assertEquals(all, wireNames.map { DataProcessingPurpose.fromName(it) })
        // setOf keeps insertion order, and toMinifiedJson follows it, so Campaigns comes out
        // before Analytics.
        assertEquals("""["campaigns","analytics"]""", setOf(DataProcessingPurpose.Campaigns, DataProcessingPurpose.Analytics).toMinifiedJson())
        assertEquals("[]", emptySet<DataProcessingPurpose>().toMinifiedJson())
    }

    @Test(expected = SerializationException::class)
    fun anUnknownWireNameFailsTheDecode() {
        // Decoding is strict: one unknown name fails the whole list instead of being skipped.
        Json.decodeFromString(ListSerializer(DataProcessingPurpose.serializer()), """["analytics","ads"]""")
    }

    @Test
    fun anUnknownNameFallsBackToAnalytics() {
        // Lookup is lenient: a near miss gives Analytics rather than an error.
        assertEquals(DataProcessingPurpose.Analytics, DataProcessingPurpose.fromName("third-party-integrations"))
        assertEquals(DataProcessingPurpose.Analytics, DataProcessingPurpose.fromName(""))
    }

    @Test
    fun publicPurposesWrapTheirInternalPurposes() {
        assertEquals(
            listOf("Analytics", "Personalization", "ThirdPartyIntegrations", "IdentifiedAnalytics", "Campaigns"),
            all.map { it.toPLYDataProcessingPurpose().toString() }
        )
        // Each single purpose wraps a set that holds only itself.
        all.forEach { assertEquals(setOf(it), it.toPLYDataProcessingPurpose().dataProcessingPurposes) }
        // AllNonEssentials wraps all five purposes.
        assertEquals(all.toSet(), PLYDataProcessingPurpose.AllNonEssentials.dataProcessingPurposes)
        assertEquals("AllNonEssentials", PLYDataProcessingPurpose.AllNonEssentials.toString())
    }
}
