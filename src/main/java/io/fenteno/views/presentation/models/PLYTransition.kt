/*
 * Describes how a presentation appears, decoded with snake_case keys and passed as a Parcelable;
 * missing fields give a dismissible full-screen transition.
 */
package io.fenteno.views.presentation.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
internal data class PLYTransition(
    val type: PLYTransitionType = PLYTransitionType.FULLSCREEN,
    @SerialName("height_percentage")
    val heightPercentage: Float? = null,
    @SerialName("background_colors")
    val backgroundColors: Colors? = null,
    val dismissible: Boolean = true
): Parcelable
