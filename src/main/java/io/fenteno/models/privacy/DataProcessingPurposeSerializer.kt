/*
 * Converts each DataProcessingPurpose case to a fixed lowercase hyphenated string and back.
 * serialize and deserialize share the same five keys, so a key renamed or added in one must be
 * mirrored in the other.
 */
package io.fenteno.models.privacy

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DataProcessingPurposeSerializer: KSerializer<DataProcessingPurpose> {
    /**
     * Declared as a primitive string, so formats write a bare string value rather than an object.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("PrivacyFeature", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: DataProcessingPurpose) {
        // The when has no else branch, so a new DataProcessingPurpose subtype will not compile
        // until a key is added here.
        fun toText(purpose: DataProcessingPurpose) = when (purpose) {
            is DataProcessingPurpose.Analytics -> "analytics"
            is DataProcessingPurpose.IdentifiedAnalytics -> "identified-analytics"
            is DataProcessingPurpose.Campaigns -> "campaigns"
            is DataProcessingPurpose.Personalization -> "personalization"
            is DataProcessingPurpose.ThirdPartyIntegrations -> "third-party-integration"
        }
        encoder.encodeString(toText(value))
    }

    /**
     * Matching is exact and case-sensitive: any other text, such as "Analytics", throws
     * SerializationException rather than falling back to a default.
     */
    override fun deserialize(decoder: Decoder): DataProcessingPurpose = when (val decoded = decoder.decodeString()) {
        "third-party-integration" -> DataProcessingPurpose.ThirdPartyIntegrations
        "campaigns" -> DataProcessingPurpose.Campaigns
        "analytics" -> DataProcessingPurpose.Analytics
        "personalization" -> DataProcessingPurpose.Personalization
        "identified-analytics" -> DataProcessingPurpose.IdentifiedAnalytics
        else -> throw SerializationException("Unknown PrivacyFeature: $decoded")
    }
}
