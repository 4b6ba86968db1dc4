/*
 * Defines a closed set of named attribute keys split into two groups, Consent and
 * LegitimateInterest, where each key is a singleton object under exactly one group. The groups are
 * sealed classes rather than enums, so Kotlin generates no value list for them, and each group's
 * companion supplies values() as a hand-written list of its members. Code holding a
 * BuiltInAttribute can test the group subtype to learn which group a key belongs to, and a when
 * over either group is exhaustive with just the objects declared here.
 */
package io.fenteno.models.privacy

/**
 * Sealed root: the only direct subclasses are the two nested groups, and the compiler rejects
 * further subclasses declared outside this package and module.
 */
sealed class BuiltInAttribute {

    /**
     * Group of 33 keys; the declaration order below and the order returned by values() differ, so
     * no code should assume they match.
     */
    sealed class Consent : BuiltInAttribute() {
        /**
         * Each key is an object, so it has one instance, compares by identity, and works as a map
         * key or set member without any equals override.
         */
        object CAMPAIGNS_FIRST_DISPLAYED_AT : Consent()
        object CAMPAIGNS_LAST_DISPLAYED_AT : Consent()
        object CAMPAIGNS_LAST_DISPLAY_SESSION_NUMBER : Consent()
        object CONSECUTIVE_DAYS_OPENED : Consent()
        object CURRENT_APP_SESSION_AT : Consent()

        object DISMISS_COUNT_BY_PLACEMENT : Consent()
        object DISMISS_COUNT_BY_SCREEN : Consent()
        object DISPLAY_COUNT_BY_PLACEMENT : Consent()
        object DISPLAY_COUNT_BY_SCREEN : Consent()

        /**
         * The ten EXPIRED_SUBSCRIPTION keys belong to Consent, while the ACTIVE_SUBSCRIPTION keys
         * of the same shape belong to LegitimateInterest, so similar subscription data lands in
         * different groups depending on whether it is active or expired.
         */
        object EXPIRED_SUBSCRIPTION_CUMULATED_REVENUES_IN_USD : Consent()
        object EXPIRED_SUBSCRIPTION_DURATION_IN_DAYS : Consent()
        object EXPIRED_SUBSCRIPTION_DURATION_IN_MONTHS : Consent()
        object EXPIRED_SUBSCRIPTION_DURATION_IN_WEEKS : Consent()
        object EXPIRED_SUBSCRIPTION_EXPIRED_AT : Consent()
        object EXPIRED_SUBSCRIPTION_OFFER_TYPE : Consent()
        object EXPIRED_SUBSCRIPTION_PLAN : Consent()
        object EXPIRED_SUBSCRIPTION_PROMOTIONAL_OFFER : Consent()
        object EXPIRED_SUBSCRIPTION_STARTED_AT : Consent()
        object EXPIRED_SUBSCRIPTION_STATUS : Consent()

        object LAST_APP_SESSION_AT : Consent()

        object LAST_PLACEMENT_CONVERTED : Consent()
        object LAST_PLACEMENT_DISPLAYED : Consent()

        object LAST_PRESENTATION_CONVERTED : Consent()
        object LAST_PRESENTATION_DISMISSED : Consent()

        object LAST_PRESENTATION_DISMISSED_AT : Consent()

        object LAST_PRESENTATION_DISPLAYED : Consent()
        object LAST_PRESENTATION_DISPLAYED_AT : Consent()

        object NUMBER_OF_CAMPAIGNS_DISPLAYED : Consent()

        object NUMBER_OF_PRESENTATIONS_DISPLAYED : Consent()

        object NUMBER_OF_PRESENTATION_DISMISSED : Consent()

        object PLACEMENT_LAST_DISPLAYED_AT : Consent()

        object SCREEN_LAST_DISPLAYED_AT : Consent()
        object USER_CUMULATED_REVENUES_IN_USD : Consent()

        companion object {
            // Builds a new List on each call holding every one of the 33 Consent objects exactly
            // once. Nothing links this list to the declarations above, so adding or removing an
            // object needs a matching edit here, or the key silently drops out of anything that
            // iterates values(). The order is its own: DISPLAY_COUNT_BY_PLACEMENT comes sixth,
            // ahead of the DISMISS_COUNT pair that is declared before it.
            fun values(): List<Consent> {
                return listOf(
                    CAMPAIGNS_FIRST_DISPLAYED_AT,
                    CAMPAIGNS_LAST_DISPLAYED_AT,
                    CAMPAIGNS_LAST_DISPLAY_SESSION_NUMBER,
                    CONSECUTIVE_DAYS_OPENED,
                    CURRENT_APP_SESSION_AT,
                    DISPLAY_COUNT_BY_PLACEMENT,
                    DISPLAY_COUNT_BY_SCREEN,
                    DISMISS_COUNT_BY_PLACEMENT,
                    DISMISS_COUNT_BY_SCREEN,
                    EXPIRED_SUBSCRIPTION_CUMULATED_REVENUES_IN_USD,
                    EXPIRED_SUBSCRIPTION_DURATION_IN_DAYS,
                    EXPIRED_SUBSCRIPTION_DURATION_IN_WEEKS,
                    EXPIRED_SUBSCRIPTION_DURATION_IN_MONTHS,
                    EXPIRED_SUBSCRIPTION_EXPIRED_AT,
                    EXPIRED_SUBSCRIPTION_PLAN,
                    EXPIRED_SUBSCRIPTION_PROMOTIONAL_OFFER,
                    EXPIRED_SUBSCRIPTION_OFFER_TYPE,
                    EXPIRED_SUBSCRIPTION_STATUS,
                    EXPIRED_SUBSCRIPTION_STARTED_AT,
                    LAST_APP_SESSION_AT,
                    LAST_PRESENTATION_DISPLAYED,
                    LAST_PRESENTATION_CONVERTED,
                    LAST_PLACEMENT_DISPLAYED,
                    LAST_PLACEMENT_CONVERTED,
                    LAST_PRESENTATION_DISMISSED,
                    LAST_PRESENTATION_DISPLAYED_AT,
                    LAST_PRESENTATION_DISMISSED_AT,
                    NUMBER_OF_CAMPAIGNS_DISPLAYED,
                    NUMBER_OF_PRESENTATIONS_DISPLAYED,
                    NUMBER_OF_PRESENTATION_DISMISSED,
                    PLACEMENT_LAST_DISPLAYED_AT,
                    SCREEN_LAST_DISPLAYED_AT,
                    USER_CUMULATED_REVENUES_IN_USD
                )
            }
        }
    }

    /**
     * Second group of 26 keys; no key can be in both groups, because each object extends exactly
     * one of the two sealed classes.
     */
    sealed class LegitimateInterest : BuiltInAttribute() {

        object AB_TESTS : LegitimateInterest()
        object ACTIVE_SUBSCRIPTION_CUMULATED_REVENUES_IN_USD : LegitimateInterest()
        object ACTIVE_SUBSCRIPTION_NEXT_RENEWAL_AT : LegitimateInterest()
        object ACTIVE_SUBSCRIPTION_OFFER_TYPE : LegitimateInterest()
        object ACTIVE_SUBSCRIPTION_PLAN : LegitimateInterest()
        object ACTIVE_SUBSCRIPTION_PROMOTIONAL_OFFER : LegitimateInterest()
        object ACTIVE_SUBSCRIPTION_STARTED_AT : LegitimateInterest()
        object ACTIVE_SUBSCRIPTION_STATUS : LegitimateInterest()

        object APP_INSTALLED_AT : LegitimateInterest()
        object AUTO_IMPORT_LAST_TRY_DATE : LegitimateInterest()
        object AUTO_IMPORT_RETRY_COUNT : LegitimateInterest()
        object AUTO_IMPORT_SUCCEEDED : LegitimateInterest()
        object CURRENT_ACTIVE_PRODUCT_IDS : LegitimateInterest()
        object HAS_ACTIVE_SUBSCRIPTION : LegitimateInterest()
        object HAS_NON_CONSUMABLE : LegitimateInterest()
        object HAS_EXPIRED_SUBSCRIPTION : LegitimateInterest()
        object HIGH_PRIORITY_EVENTS : LegitimateInterest()

        object LAST_APP_VERSION_LAUNCHED : LegitimateInterest()
        object LATEST_AB_TEST_ID : LegitimateInterest()
        object LATEST_AB_TEST_VARIANT_ID : LegitimateInterest()
        object NUMBER_OF_APP_SESSIONS : LegitimateInterest()
        object REGIONALIZED_LANGUAGES : LegitimateInterest()
        object SDK_VERSION : LegitimateInterest()
        object STOREFRONT_COUNTRY_CODE : LegitimateInterest()
        object TIME_DRIFT : LegitimateInterest()
        object TRACKED_EVENTS : LegitimateInterest()

        companion object {
            /**
             * Returns a new list of all 26 LegitimateInterest objects in the same order they are
             * declared, ending with a trailing comma that Kotlin accepts. Like Consent.values(),
             * it is maintained by hand, so each new object must be appended here as well.
             */
            fun values(): List<LegitimateInterest> {
                return listOf(
                    AB_TESTS,
                    ACTIVE_SUBSCRIPTION_CUMULATED_REVENUES_IN_USD,
                    ACTIVE_SUBSCRIPTION_NEXT_RENEWAL_AT,
                    ACTIVE_SUBSCRIPTION_OFFER_TYPE,
                    ACTIVE_SUBSCRIPTION_PLAN,
                    ACTIVE_SUBSCRIPTION_PROMOTIONAL_OFFER,
                    ACTIVE_SUBSCRIPTION_STARTED_AT,
                    ACTIVE_SUBSCRIPTION_STATUS,
                    APP_INSTALLED_AT,
                    AUTO_IMPORT_LAST_TRY_DATE,
                    AUTO_IMPORT_RETRY_COUNT,
                    AUTO_IMPORT_SUCCEEDED,
                    CURRENT_ACTIVE_PRODUCT_IDS,
                    HAS_ACTIVE_SUBSCRIPTION,
                    HAS_NON_CONSUMABLE,
                    HAS_EXPIRED_SUBSCRIPTION,
                    HIGH_PRIORITY_EVENTS,
                    LAST_APP_VERSION_LAUNCHED,
                    LATEST_AB_TEST_ID,
                    LATEST_AB_TEST_VARIANT_ID,
                    NUMBER_OF_APP_SESSIONS,
                    REGIONALIZED_LANGUAGES,
                    SDK_VERSION,
                    STOREFRONT_COUNTRY_CODE,
                    TIME_DRIFT,
                    TRACKED_EVENTS,
                )
            }
        }
    }
}
