/*
 * Lists transition presentation styles; serialization uses each constant's SerialName, so
 * full_screen, not FULLSCREEN, appears in the data.
 */
package io.fenteno.views.presentation.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal enum class PLYTransitionType {
    @SerialName("full_screen")
    FULLSCREEN,
    @SerialName("push")
    PUSH,
    @SerialName("modal")
    MODAL,
    @SerialName("drawer")
    DRAWER,
    @SerialName("popin")
    POPIN,
    @SerialName("inline_paywall")
    INLINE_PAYWALL
}
