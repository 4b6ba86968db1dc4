package io.fenteno.ext

import android.content.Context
import android.os.Parcelable
import io.fenteno.views.presentation.PLYPresentationView
import kotlinx.parcelize.Parcelize

/**
 * buildView uses its properties argument, not this presentation's own properties field.
 */
@Parcelize
public data class PLYPresentation(
    val type: PLYPresentationType = PLYPresentationType.NORMAL,
    val properties: PLYPresentationProperties? = null,
): Parcelable {

    /**
     * A new view for this presentation, holding the properties it is displayed with.
     */
    public fun buildView(context: Context, properties: PLYPresentationProperties?): PLYPresentationView {
        return PLYPresentationView(context, properties)
    }
}
