/*
 * Base class for presentation screens shown in a bottom sheet over a scrim. Subclasses supply the
 * default height ratio and whether the sheet may be dismissed. onViewCreated inflates a layout
 * holding the sheet container and scrim, fades the scrim in, loads the presentation, then sets up
 * BottomSheetBehavior. Presentation loading follows the same three-way choice as the basic flow
 * fragment. When the user drags the sheet fully hidden, a back press is dispatched so the
 * enclosing back handling closes the screen.
 */
package io.fenteno.views.flows.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.fenteno.R
import io.fenteno.ext.PLYPresentation
import io.fenteno.ext.PLYPresentationProperties
import io.fenteno.ext.PLYPresentationType
import io.fenteno.views.flows.PLYFlowListener
import io.fenteno.views.flows.PLYFlowManager
import io.fenteno.views.presentation.PLYPresentationView
import kotlinx.coroutines.launch
import kotlin.math.abs

abstract class PLYFlowBottomSheetFragment : Fragment() {
    protected abstract val defaultHeightRatio: Float
    abstract val isDismissible: Boolean

    protected var presentationView: PLYPresentationView? = null
    /**
     * Assigned in onViewCreated and read by the sheet callback to fade or hide it while the sheet
     * moves.
     */
    var scrimView: View? = null

    protected val presentation: PLYPresentation? by lazy {
        arguments?.getParcelable("presentation")
    }

    protected val properties: PLYPresentationProperties? by lazy {
        arguments?.getParcelable("properties")
    }

    /**
     * getFloat returns 0f when "height" is missing, which fails takeIf and falls back to
     * defaultHeightRatio; 0.6 stays 0.6, 1.5 becomes 1.0, and -0.2 falls back to the default.
     */
    protected val heightRatio: Float by lazy {
        arguments?.getFloat("height")?.takeIf { it > 0 }?.coerceIn(0f, 1f) ?: defaultHeightRatio
    }

    override fun onStop() {
        super.onStop()
        if (isRemoving) {
            presentationView?.purgeViewModelState()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.ply_flow_modal_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The listener is looked up before any view work so both loading and any custom screen
        // request use the same one.
        val flowListener = findFlowListener()

        // Configure bottom sheet
        val bottomSheet = view.findViewById<FrameLayout>(R.id.ply_bottom_sheet_container)
        scrimView = view.findViewById<View>(R.id.ply_bottom_sheet_scrim)

        // Animate scrim in
        animateScrimIn()

        // Load presentation
        loadPresentation(flowListener, bottomSheet)

        // Configure bottom sheet behavior
        configureBottomSheetBehavior(bottomSheet)
    }

    private fun animateScrimIn() {
        scrimView?.let { scrim ->
            scrim.isVisible = true
            // The fade to full opacity starts after 300 ms and lasts 200 ms.
            scrim.animate()
                .alpha(1f)
                .setDuration(200)
                .setStartDelay(300)
                .start()
        }
    }

    private fun loadPresentation(flowListener: PLYFlowListener?, bottomSheet: FrameLayout) {
        viewLifecycleOwner.lifecycleScope.launch {
            presentationView = if (presentation != null) {
                // presentation is a lazy delegated property, which Kotlin cannot smart-cast, hence
                // the repeated non-null assertions.
                if (presentation!!.type == PLYPresentationType.CLIENT) {
                    PLYFlowManager.requestCustomScreen(bottomSheet.id, presentation!!, flowListener)
                    null
                } else {
                    presentation!!.buildView(requireContext(), presentation!!.properties)
                }
            } else {
                flowListener?.onPresentationRequest(requireContext(), properties)
            }

            presentationView?.let { bottomSheet.addView(it) }
        }
    }

    private fun configureBottomSheetBehavior(bottomSheet: FrameLayout) {
        val behavior = BottomSheetBehavior.from(bottomSheet)

        // Opening expanded with skipCollapsed means a downward drag goes straight from expanded to
        // hidden.
        behavior.state =  BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
        // When not dismissible, the sheet can neither be dragged nor hidden, so the hidden-state
        // callback cannot fire from user gestures.
        behavior.isHideable = isDismissible
        behavior.isDraggable = isDismissible

        (bottomSheet.layoutParams as CoordinatorLayout.LayoutParams).behavior = behavior

        // Height is a share of the screen: with heightPixels 2000 and heightRatio 0.6 the sheet is
        // 1200 px tall.
        bottomSheet.layoutParams.height = (resources.displayMetrics.heightPixels * heightRatio).toInt()
        // Clipping to the background outline keeps the presentation content inside the sheet
        // background's shape.
        bottomSheet.outlineProvider = ViewOutlineProvider.BACKGROUND
        bottomSheet.clipToOutline = true

        bottomSheet.requestLayout()

        // Add slide callback for scrim updates
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // Hiding the sheet is treated like pressing back, so whatever handles back
                    // removes this screen; the scrim is hidden too.
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                    scrimView?.isVisible = false
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Negative offsets run from 0 toward -1 as the sheet moves toward hidden; an
                // offset of -0.25 gives scrim alpha 0.75, and -1 gives 0.
                if (slideOffset < 0) {
                    // Update scrim alpha based on slide (ensure it only goes from 1 to 0)
                    scrimView?.alpha = 1f - abs(slideOffset)
                }
            }
        })
    }

    /**
     * The parent fragment is preferred; otherwise the first PLYFlowParentFragment among the
     * activity's top-level fragments is used, or null if none.
     */
    protected fun findFlowListener(): PLYFlowListener? {
        return (parentFragment as? PLYFlowListener) ?: activity?.supportFragmentManager?.fragments
            ?.filterIsInstance<PLYFlowParentFragment>()
            ?.firstOrNull()
    }
}
