package io.fenteno.views.presentation.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * A colour for the light and the dark theme, as colour strings.
 */
@Parcelize
@Serializable
internal data class Colors(
    val light: String? = null,
    val dark: String? = null
): Parcelable
