package io.fenteno.ext

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What a flow asks to display; the presentation is null until it is known.
 */
@Parcelize
public data class PLYPresentationProperties(
    val presentation: PLYPresentation? = null,
): Parcelable
