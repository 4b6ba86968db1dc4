package io.fenteno.views.flows.fragments

import androidx.core.os.bundleOf
import io.fenteno.ext.PLYPresentation
import io.fenteno.ext.PLYPresentationProperties

internal class PLYFlowModalFragment : PLYFlowBottomSheetFragment() {

    /**
     * Modals have no heightRatio argument, so this fixed ratio always applies and leaves a thin
     * strip of the screen visible.
     */
    override val defaultHeightRatio: Float = HEIGHT_RATIO
    /**
     * Always dismissible, as the factory methods offer no option to change it.
     */
    override val isDismissible: Boolean = true

    companion object {
        const val HEIGHT_RATIO = 0.98f

        /**
         * Creates a new instance of PLYFlowModalFragment with a presentation.
         * @param presentation The presentation to display
         */
        fun newInstance(
            presentation: PLYPresentation
        ) = PLYFlowModalFragment().apply {
            // No "height" entry is written, so the base class always falls back to the fixed
            // ratio.
            arguments = bundleOf(
                "presentation" to presentation,
            )
        }

        /**
         * Creates a new instance of PLYFlowModalFragment for a placement.
         *
         * @param properties The presentation properties for the placement
         */
        fun newInstance(
            properties: PLYPresentationProperties
        ) = PLYFlowModalFragment().apply {
            arguments = bundleOf(
                "properties" to properties,
            )
        }
    }

}
