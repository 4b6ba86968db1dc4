package io.fenteno.views.debug

import io.fenteno.ext.PLYPresentation

/**
 * Holds the values that dataProvider hands to the debug bottom sheet. Every field may be null.
 */
data class DebugData(
    val sdkVersion: String?,
    val userId: String?,
    val anonymousId: String?,
    val presentation: PLYPresentation?
)
