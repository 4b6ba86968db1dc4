package io.fenteno.views.presentation

import android.content.Context
import android.widget.FrameLayout
import io.fenteno.ext.PLYPresentationProperties

/**
 * The view of one presentation. Its view model state is the properties it was built with, until
 * the screen that holds it is removed.
 */
class PLYPresentationView(
    context: Context,
    properties: PLYPresentationProperties?
) : FrameLayout(context) {

    var properties: PLYPresentationProperties? = properties
        private set

    /**
     * After this, properties reads null. Nothing outside can restore it, because the setter is
     * private.
     */
    fun purgeViewModelState() {
        properties = null
    }
}
