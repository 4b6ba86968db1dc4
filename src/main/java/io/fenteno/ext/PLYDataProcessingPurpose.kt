/*
 * Each public purpose object carries a set of internal DataProcessingPurpose values. Five objects
 * hold one value each, and AllNonEssentials holds all five, so callers can name a single purpose
 * or every non-essential purpose at once.
 */
package io.fenteno.ext

import io.fenteno.models.privacy.DataProcessingPurpose

public sealed class PLYDataProcessingPurpose(internal val dataProcessingPurposes: Set<DataProcessingPurpose> = emptySet()) {

    /**
     * This set lists the five single purposes by hand, so a new purpose object is only covered
     * here if it is also added to this list.
     */
    public object AllNonEssentials : PLYDataProcessingPurpose(dataProcessingPurposes = setOf(
        DataProcessingPurpose.IdentifiedAnalytics,
        DataProcessingPurpose.Campaigns,
        DataProcessingPurpose.Personalization,
        DataProcessingPurpose.ThirdPartyIntegrations,
        DataProcessingPurpose.Analytics
    ))

    public object IdentifiedAnalytics : PLYDataProcessingPurpose(dataProcessingPurposes = setOf(
        DataProcessingPurpose.IdentifiedAnalytics
    ))

    public object Analytics : PLYDataProcessingPurpose(dataProcessingPurposes = setOf(
        DataProcessingPurpose.Analytics
    ))

    public object Campaigns : PLYDataProcessingPurpose(dataProcessingPurposes = setOf(
        DataProcessingPurpose.Campaigns
    ))

    public object Personalization : PLYDataProcessingPurpose(dataProcessingPurposes = setOf(
        DataProcessingPurpose.Personalization
    ))

    public object ThirdPartyIntegrations : PLYDataProcessingPurpose(dataProcessingPurposes = setOf(
        DataProcessingPurpose.ThirdPartyIntegrations
    ))

    override fun toString(): String {
        /**
         * Objects print their class name, so Analytics gives "Analytics"; the fallback applies
         * when a class has no simple name, as anonymous classes do.
         */
        return this::class.simpleName ?: super.toString()
    }
}
