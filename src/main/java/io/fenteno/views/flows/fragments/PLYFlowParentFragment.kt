package io.fenteno.views.flows.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import io.fenteno.ext.PLYPresentationProperties
import io.fenteno.views.flows.PLYFlowListener
import io.fenteno.views.presentation.PLYPresentationView

/**
 * Holds the screens of a flow as child fragments and answers their requests with the view of the
 * presentation their properties carry.
 */
class PLYFlowParentFragment : Fragment(), PLYFlowListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A generated id keeps this container distinct from the others in the hierarchy, since
        // fragment transactions look containers up by id.
        return FrameLayout(requireContext()).apply { id = View.generateViewId() }
    }

    override fun onPresentationRequest(context: Context, properties: PLYPresentationProperties?): PLYPresentationView? {
        // Null properties or a null presentation give no view.
        return properties?.presentation?.buildView(context, properties)
    }
}
