/*
 * Models the fixed set of data-processing purposes as singleton objects of a sealed class, each
 * carrying a name string and a set of built-in attributes. One name string fills three roles that
 * have to stay equal: the @SerialName value, the name property returned by toString, and the key
 * matched in fromName. toPLYDataProcessingPurpose maps each object onto its
 * PLYDataProcessingPurpose counterpart, while fromName goes the other way from a plain string.
 * Encoding is routed through DataProcessingPurposeSerializer, and the extension at the end uses it
 * to turn a whole set into one compact JSON array.
 */
package io.fenteno.models.privacy

import io.fenteno.ext.PLYDataProcessingPurpose
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.json.Json

/**
 * Bound to an explicit serializer, so single values and the set encoder at the end of the file
 * both go through DataProcessingPurposeSerializer.
 */
@Serializable(with = DataProcessingPurposeSerializer::class)
sealed class DataProcessingPurpose {
    abstract val name: String
    /**
     * Per-purpose attribute set; two purposes below keep it empty, so code iterating it must
     * handle the empty case.
     */
    abstract val restrictedAttributes: Set<BuiltInAttribute>

    /**
     * Returning name means string templates show the wire name, and fromName(p.toString()) gives
     * back p for every object declared here.
     */
    override fun toString(): String {
        return name
    }

    /**
     * The when has no else branch, so adding a new object to this sealed class stops compilation
     * until it is mapped here, unlike fromName.
     */
    fun toPLYDataProcessingPurpose(): PLYDataProcessingPurpose {
        return when (this) {
            is Analytics -> PLYDataProcessingPurpose.Analytics
            is Personalization -> PLYDataProcessingPurpose.Personalization
            is ThirdPartyIntegrations -> PLYDataProcessingPurpose.ThirdPartyIntegrations
            is IdentifiedAnalytics -> PLYDataProcessingPurpose.IdentifiedAnalytics
            is Campaigns -> PLYDataProcessingPurpose.Campaigns
        }
    }

    companion object {
        /**
         * Matching is exact and case-sensitive against each object's name, so "Analytics" with a
         * capital A falls to the else branch and returns Analytics instead of throwing; a new
         * object must be added here by hand or its name will also decode as Analytics.
         */
        fun fromName(name:String) : DataProcessingPurpose {
            return when(name) {
                Analytics.name -> Analytics
                Personalization.name -> Personalization
                ThirdPartyIntegrations.name -> ThirdPartyIntegrations
                Campaigns.name -> Campaigns
                IdentifiedAnalytics.name -> IdentifiedAnalytics
                else -> Analytics
            }
        }
    }

    @SerialName("analytics")
    object Analytics : DataProcessingPurpose() {
        override val name = "analytics"
        /**
         * Lists 28 Consent attributes; Personalization repeats exactly the same list as a separate
         * set, so editing one does not change the other.
         */
        override val restrictedAttributes = setOf(
            BuiltInAttribute.Consent.CONSECUTIVE_DAYS_OPENED,
            BuiltInAttribute.Consent.CURRENT_APP_SESSION_AT,
            BuiltInAttribute.Consent.DISMISS_COUNT_BY_PLACEMENT,
            BuiltInAttribute.Consent.DISMISS_COUNT_BY_SCREEN,
            BuiltInAttribute.Consent.DISPLAY_COUNT_BY_PLACEMENT,
            BuiltInAttribute.Consent.DISPLAY_COUNT_BY_SCREEN,
            BuiltInAttribute.Consent.EXPIRED_SUBSCRIPTION_CUMULATED_REVENUES_IN_USD,
            BuiltInAttribute.Consent.EXPIRED_SUBSCRIPTION_DURATION_IN_DAYS,
            BuiltInAttribute.Consent.EXPIRED_SUBSCRIPTION_DURATION_IN_WEEKS,
            BuiltInAttribute.Consent.EXPIRED_SUBSCRIPTION_DURATION_IN_MONTHS,
            BuiltInAttribute.Consent.EXPIRED_SUBSCRIPTION_EXPIRED_AT,
            BuiltInAttribute.Consent.EXPIRED_SUBSCRIPTION_OFFER_TYPE,
            BuiltInAttribute.Consent.EXPIRED_SUBSCRIPTION_PLAN,
            BuiltInAttribute.Consent.EXPIRED_SUBSCRIPTION_PROMOTIONAL_OFFER,
            BuiltInAttribute.Consent.EXPIRED_SUBSCRIPTION_STARTED_AT,
            BuiltInAttribute.Consent.LAST_APP_SESSION_AT,
            BuiltInAttribute.Consent.LAST_PLACEMENT_CONVERTED,
            BuiltInAttribute.Consent.LAST_PLACEMENT_DISPLAYED,
            BuiltInAttribute.Consent.LAST_PRESENTATION_CONVERTED,
            BuiltInAttribute.Consent.LAST_PRESENTATION_DISMISSED,
            BuiltInAttribute.Consent.LAST_PRESENTATION_DISMISSED_AT,
            BuiltInAttribute.Consent.LAST_PRESENTATION_DISPLAYED,
            BuiltInAttribute.Consent.LAST_PRESENTATION_DISPLAYED_AT,
            BuiltInAttribute.Consent.NUMBER_OF_PRESENTATION_DISMISSED,
            BuiltInAttribute.Consent.NUMBER_OF_PRESENTATIONS_DISPLAYED,
            BuiltInAttribute.Consent.PLACEMENT_LAST_DISPLAYED_AT,
            BuiltInAttribute.Consent.SCREEN_LAST_DISPLAYED_AT,
            BuiltInAttribute.Consent.USER_CUMULATED_REVENUES_IN_USD
        )
    }

    @SerialName("personalization")
    object Personalization : DataProcessingPurpose() {
        override val name = "personalization"
        override val restrictedAttributes = setOf(
            BuiltInAttribute.Consent.CONSECUTIVE_DAYS_OPENED,
            BuiltInAttribute.Consent.CURRENT_APP_SESSION_AT,
            BuiltInAttribute.Consent.DISMISS_COUNT_BY_PLACEMENT,
            BuiltInAttribute.Consent.DISMISS_COUNT_BY_SCREEN,
            BuiltInAttribute.Consent.DISPLAY_COUNT_BY_PLACEMENT,
            BuiltInAttribute.Consent.DISPLAY_COUNT_BY_SCREEN,
            BuiltInAttribute.Consent.EXPIRED_SUBSCRIPTION_CUMULATED_REVENUES_IN_USD,
            BuiltInAttribute.Consent.EXPIRED_SUBSCRIPTION_DURATION_IN_DAYS,
            BuiltInAttribute.Consent.EXPIRED_SUBSCRIPTION_DURATION_IN_WEEKS,
            BuiltInAttribute.Consent.EXPIRED_SUBSCRIPTION_DURATION_IN_MONTHS,
            BuiltInAttribute.Consent.EXPIRED_SUBSCRIPTION_EXPIRED_AT,
            BuiltInAttribute.Consent.EXPIRED_SUBSCRIPTION_OFFER_TYPE,
            BuiltInAttribute.Consent.EXPIRED_SUBSCRIPTION_PLAN,
            BuiltInAttribute.Consent.EXPIRED_SUBSCRIPTION_PROMOTIONAL_OFFER,
            BuiltInAttribute.Consent.EXPIRED_SUBSCRIPTION_STARTED_AT,
            BuiltInAttribute.Consent.LAST_APP_SESSION_AT,
            BuiltInAttribute.Consent.LAST_PLACEMENT_CONVERTED,
            BuiltInAttribute.Consent.LAST_PLACEMENT_DISPLAYED,
            BuiltInAttribute.Consent.LAST_PRESENTATION_CONVERTED,
            BuiltInAttribute.Consent.LAST_PRESENTATION_DISMISSED,
            BuiltInAttribute.Consent.LAST_PRESENTATION_DISMISSED_AT,
            BuiltInAttribute.Consent.LAST_PRESENTATION_DISPLAYED,
            BuiltInAttribute.Consent.LAST_PRESENTATION_DISPLAYED_AT,
            BuiltInAttribute.Consent.NUMBER_OF_PRESENTATION_DISMISSED,
            BuiltInAttribute.Consent.NUMBER_OF_PRESENTATIONS_DISPLAYED,
            BuiltInAttribute.Consent.PLACEMENT_LAST_DISPLAYED_AT,
            BuiltInAttribute.Consent.SCREEN_LAST_DISPLAYED_AT,
            BuiltInAttribute.Consent.USER_CUMULATED_REVENUES_IN_USD
        )
    }

    /**
     * The wire name is the singular "third-party-integration", and lookups by string must use this
     * exact form.
     */
    @SerialName("third-party-integration")
    object ThirdPartyIntegrations : DataProcessingPurpose() {
        override val name = "third-party-integration"
        /**
         * Empty, as for IdentifiedAnalytics: no built-in attributes are tied to this purpose.
         */
        override val restrictedAttributes = emptySet<BuiltInAttribute>()
    }

    @SerialName("identified-analytics")
    object IdentifiedAnalytics : DataProcessingPurpose() {
        override val name = "identified-analytics"
        override val restrictedAttributes = emptySet<BuiltInAttribute>()
    }

    @SerialName("campaigns")
    object Campaigns : DataProcessingPurpose() {
        override val name = "campaigns"
        /**
         * Only the four campaign attributes, none of which appear in the Analytics or
         * Personalization sets.
         */
        override val restrictedAttributes: Set<BuiltInAttribute> = setOf(
            BuiltInAttribute.Consent.CAMPAIGNS_FIRST_DISPLAYED_AT,
            BuiltInAttribute.Consent.CAMPAIGNS_LAST_DISPLAYED_AT,
            BuiltInAttribute.Consent.CAMPAIGNS_LAST_DISPLAY_SESSION_NUMBER,
            BuiltInAttribute.Consent.NUMBER_OF_CAMPAIGNS_DISPLAYED
        )
    }
}

/**
 * Encodes a set of [DataProcessingPurpose] into a minified JSON array,
 * using [DataProcessingPurposeSerializer] for each element.
 *
 * @receiver The set of purposes to encode.
 * @return A minified JSON string representation of the set.
 */
fun Set<DataProcessingPurpose>.toMinifiedJson(): String {
    // The default Json instance does not pretty-print, hence the compact output; elements follow
    // the receiver's iteration order, so setOf(Campaigns, Analytics) encodes Campaigns first, and
    // an empty set encodes as [].
    return Json.encodeToString(SetSerializer(DataProcessingPurposeSerializer), this)
}
