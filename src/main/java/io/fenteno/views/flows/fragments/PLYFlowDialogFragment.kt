package io.fenteno.views.flows.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.animation.ArgbEvaluator
import androidx.core.animation.ValueAnimator
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import io.fenteno.R
import io.fenteno.ext.PLYPresentation
import io.fenteno.ext.PLYPresentationProperties
import io.fenteno.ext.PLYPresentationType
import io.fenteno.views.flows.PLYFlowListener
import io.fenteno.views.flows.PLYFlowManager
import io.fenteno.views.presentation.PLYPresentationView
import kotlinx.coroutines.launch

/**
 * A fragment for displaying Fenteno flows in a dialog.
 *
 * This fragment displays presentations in a container with a configurable height ratio
 * over an animated semi-transparent background.
 *
 * Usage:
 * ```kotlin
 * val dialogFragment = PLYFlowDialogFragment.newInstance(presentation, heightRatio = 0.7f)
 * ```
 */
class PLYFlowDialogFragment : Fragment() {

    private val presentation: PLYPresentation? by lazy {
        arguments?.getParcelable<PLYPresentation>("presentation")
    }

    private val properties: PLYPresentationProperties? by lazy {
        arguments?.getParcelable<PLYPresentationProperties>("properties")
    }

    private val heightRatio: Float by lazy {
        // A missing or null height arrives as 0 and a negative ratio is dropped, both giving 0.5;
        // larger values are clamped to 1, so 1.7 becomes full screen.
        arguments?.getFloat("height")?.takeIf { it > 0 }?.coerceIn(0f, 1f) ?: 0.5f
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ply_flow_dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val listener = findFlowListener()
        val container = view.findViewById<FrameLayout>(R.id.ply_dialog_container)
        val background = view.findViewById<LinearLayout>(R.id.ply_dialog_background)

        // Building the view runs in the view lifecycle scope, so it is cancelled if the view is
        // destroyed before the presentation is ready.
        viewLifecycleOwner.lifecycleScope.launch {
            val currentPresentation = presentation
            // Client screens are displayed by the flow manager, the listener is only asked when there is no presentation
            val viewToDisplay = if (currentPresentation != null) {
                if (currentPresentation.type == PLYPresentationType.CLIENT) {
                    // For client screens the flow manager fills the container itself, so nothing
                    // is added here and presentationView stays null.
                    PLYFlowManager.requestCustomScreen(container.id, currentPresentation, listener)
                    null
                } else {
                    currentPresentation.buildView(requireContext(), currentPresentation.properties)
                }
            } else {
                // With no presentation, the listener supplies the view for the placement
                // properties; when no listener was found nothing is shown.
                listener?.onPresentationRequest(requireContext(), properties)
            }

            // Kept so onStop can purge its view model state when this fragment is removed.
            presentationView = viewToDisplay
            viewToDisplay?.let { container.addView(it) }
        }

        // An empty click listener consumes taps on the overlay, so they never reach views
        // underneath and do not dismiss anything.
        background.setOnClickListener { }

        // Set initial height of the content container
        val layoutParams = container.layoutParams
        // The height is a fraction of the full display height, not of the parent: a 2000 px screen
        // with ratio 0.7 gives 1400 px.
        layoutParams.height = (resources.displayMetrics.heightPixels * heightRatio).toInt()
        container.outlineProvider = ViewOutlineProvider.BACKGROUND
        // Clipping to the background outline makes children follow the container background's
        // shape, such as rounded corners.
        container.clipToOutline = true
        container.requestLayout()

        animateBackground(background)
    }

    override fun onStop() {
        super.onStop()
        // State is purged only when the fragment is really being removed, not on a plain stop such
        // as going to the background, so the presentation survives returning to the app.
        if(this.isRemoving) {
            presentationView?.purgeViewModelState()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancel the color animation
        colorAnimation?.cancel()
        colorAnimation = null
    }

    private var colorAnimation: ValueAnimator? = null

    /**
     * Animates the background from transparent to semi-transparent black.
     * Creates a fade effect for the dialog overlay with a delay.
     *
     * @param background The background view to animate
     */
    private fun animateBackground(background: LinearLayout) {
        val transparentColor = Color.TRANSPARENT
        val semiTransparentBlack = Color.parseColor("#B3000000")

        ValueAnimator.ofObject(
            ArgbEvaluator.getInstance(),
            transparentColor,
            semiTransparentBlack
        ).apply {
            duration = 400 // 400ms for smooth fade-in
            addUpdateListener { animator ->
                (animator as? ValueAnimator)?.animatedValue?.let { color ->
                    if(color is Int) {
                        background.setBackgroundColor(color)
                    }
                }
            }
            // The overlay starts fading 200 ms after the view is created and ends at 600 ms.
            startDelay = 200
            start()
            colorAnimation = this
        }
    }

    private var presentationView: PLYPresentationView? = null

    /**
     * Finds the listener for flow callbacks.
     * First checks the parent fragment, then looks for PLYFlowParentFragment in the activity.
     *
     * @return The PLYFlowListener if found, null otherwise
     */
    private fun findFlowListener(): PLYFlowListener? {
        // Try parent fragment first
        (parentFragment as? PLYFlowListener)?.let { return it }

        // Falls back to the first PLYFlowParentFragment among the activity's top-level fragments;
        // nested fragments are not searched.
        activity?.supportFragmentManager?.fragments?.filterIsInstance<PLYFlowParentFragment>()
            ?.firstOrNull()?.let { return it }

        return null
    }

    companion object {

        /**
         * Creates a new instance of PLYFlowDialogFragment with a presentation.
         * The listener will be automatically detected at runtime.
         *
         * @param presentation The presentation to display in the dialog
         * @param heightRatio The height ratio of the dialog (0.0 to 1.0), where 1.0 = full screen.
         *                    Defaults to 0.5 and is clamped to the valid range.
         * @return A new instance of PLYFlowDialogFragment
         */
        fun newInstance(
            presentation: PLYPresentation,
            heightRatio: Float? = null
        ) = PLYFlowDialogFragment().apply {
            // A null heightRatio is stored as a null entry, which getFloat reads as 0 and so maps
            // to the 0.5 default.
            arguments = bundleOf(
                "presentation" to presentation,
                "height" to heightRatio
            )
        }

        /**
         * Creates a new instance of PLYFlowDialogFragment for a placement.
         * The listener will be automatically detected at runtime.
         *
         * @param properties The presentation properties for the placement
         * @param heightRatio The height ratio of the dialog (0.0 to 1.0), where 1.0 = full screen.
         *                    Defaults to 0.5 and is clamped to the valid range.
         * @return A new instance of PLYFlowDialogFragment
         */
        fun newInstance(
            properties: PLYPresentationProperties,
            heightRatio: Float? = null
        ) = PLYFlowDialogFragment().apply {
            arguments = bundleOf(
                "properties" to properties,
                "height" to heightRatio
            )
        }
    }
}
