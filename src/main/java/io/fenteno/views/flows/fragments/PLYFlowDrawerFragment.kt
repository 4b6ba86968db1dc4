package io.fenteno.views.flows.fragments

import androidx.core.os.bundleOf
import io.fenteno.ext.PLYPresentation
import io.fenteno.ext.PLYPresentationProperties

/**
 * A bottom sheet/drawer fragment for displaying Fenteno flows.
 *
 * Usage within a flow presentation:
 * ```kotlin
 * PLYFlowDrawerFragment.newInstance(
 *     presentation = presentation,
 *     heightRatio = 0.8f,
 *     dismissible = true
 * )
 * ```
 *
 * @see PLYFlowParentFragment
 */
class PLYFlowDrawerFragment : PLYFlowBottomSheetFragment() {

    private val dismissible: Boolean by lazy {
        // Defaults to dismissible when the argument or the whole bundle is missing, matching the
        // newInstance default.
        arguments?.getBoolean("dismissible", true) ?: true
    }

    /**
     * Used when no height is passed to newInstance; how the parent fragment applies it to the
     * sheet is not shown here.
     */
    override val defaultHeightRatio: Float
        get() = DEFAULT_HEIGHT_RATIO

    /**
     * Read through the lazy property so the value comes from the arguments restored with the
     * fragment, not from a constructor field.
     */
    override val isDismissible: Boolean
        get() = dismissible

    companion object {
        /**
         * The drawer covers 60% of the screen height unless a heightRatio is given.
         */
        const val DEFAULT_HEIGHT_RATIO = 0.6f

        /**
         * Creates a new instance of PLYFlowDrawerFragment with a presentation.
         * @param presentation The presentation to display
         * @param heightRatio The height ratio of the drawer (0.0 to 1.0).
         * @param dismissible Whether the drawer can be dismissed by user interaction
         */
        fun newInstance(
            presentation: PLYPresentation,
            heightRatio: Float? = null,
            dismissible: Boolean = true
        ) = PLYFlowDrawerFragment().apply {
            arguments = bundleOf(
                "presentation" to presentation,
                "height" to heightRatio,
                "dismissible" to dismissible
            )
        }

        /**
         * Creates a new instance of PLYFlowDrawerFragment for a placement.
         *
         * @param properties The presentation properties for the placement
         * @param heightRatio The height ratio of the drawer (0.0 to 1.0).
         * @param dismissible Whether the drawer can be dismissed by user interaction
         */
        fun newInstance(
            properties: PLYPresentationProperties,
            heightRatio: Float? = null,
            dismissible: Boolean = true
        ) = PLYFlowDrawerFragment().apply {
            arguments = bundleOf(
                "properties" to properties,
                "height" to heightRatio,
                "dismissible" to dismissible
            )
        }
    }

}
