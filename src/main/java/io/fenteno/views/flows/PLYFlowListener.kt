package io.fenteno.views.flows

import android.content.Context
import io.fenteno.ext.PLYPresentationProperties
import io.fenteno.views.presentation.PLYPresentationView

/**
 * Supplies the view a flow screen shows when it is given properties instead of a presentation.
 */
interface PLYFlowListener {
    /**
     * Null means no view could be built, for example when properties or its presentation is null.
     */
    fun onPresentationRequest(context: Context, properties: PLYPresentationProperties?): PLYPresentationView?
}
