/*
 * Hosts one presentation screen inside a full-size FrameLayout that it builds in code. The
 * arguments hold either a presentation or a set of properties, set by one of the two newInstance
 * overloads. onViewCreated reads them and, in a coroutine tied to the view lifecycle, does one of
 * three things: asks PLYFlowManager to fill the container for CLIENT presentations, builds the
 * view itself, or asks the parent PLYFlowListener for one. A resulting view is added to the frame,
 * and its view model state is purged in onStop only when the fragment is being removed.
 */
package io.fenteno.views.flows.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import io.fenteno.ext.PLYPresentation
import io.fenteno.ext.PLYPresentationProperties
import io.fenteno.ext.PLYPresentationType
import io.fenteno.views.flows.PLYFlowListener
import io.fenteno.views.flows.PLYFlowManager
import io.fenteno.views.presentation.PLYPresentationView
import kotlinx.coroutines.launch

internal class PLYFlowBasicFragment : Fragment()
{
    private var presentationView: PLYPresentationView? = null
    private var properties: PLYPresentationProperties? = null

    override fun onStop() {
        super.onStop()
        // Purge the view model state when the fragment is being removed.
        if (isRemoving) {
            presentationView?.purgeViewModelState()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FrameLayout( requireContext() ).apply {
            // A fresh id is needed because requestCustomScreen receives this container's id to
            // place the custom screen.
            id = View.generateViewId()
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // A clickable, focusable frame consumes touches, so taps do not fall through to views
            // underneath.
            isClickable = true
            isFocusable = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is null when the parent fragment is not a PLYFlowListener, so the properties path
        // then yields no view.
        val flowListener = (parentFragment as? PLYFlowListener)

        properties = arguments?.getParcelable("properties")
        val presentation = arguments?.getParcelable<PLYPresentation>("presentation")

        viewLifecycleOwner.lifecycleScope.launch {
            presentationView = if (presentation != null) {
                // CLIENT screens are placed by PLYFlowManager into this frame, so no view is kept
                // here to add or purge.
                if (presentation.type == PLYPresentationType.CLIENT) {
                    PLYFlowManager.requestCustomScreen(view.id, presentation, flowListener)
                    null
                } else {
                    presentation.buildView(requireContext(), presentation.properties)
                }
            } else {
                flowListener?.onPresentationRequest(requireContext(), properties)
            }

            presentationView?.let { presentationView ->
                (view as? FrameLayout)?.addView(presentationView)
            }
        }
    }

    companion object
    {
        // Only the "presentation" key is set, so onViewCreated takes the presentation path and
        // ignores properties.
        fun newInstance(presentation: PLYPresentation): PLYFlowBasicFragment {
            return PLYFlowBasicFragment().apply {
                arguments = bundleOf("presentation" to presentation)
            }
        }

        fun newInstance(properties: PLYPresentationProperties): PLYFlowBasicFragment {
            return PLYFlowBasicFragment().apply {
                arguments = bundleOf("properties" to properties)
            }
        }
    }
}
