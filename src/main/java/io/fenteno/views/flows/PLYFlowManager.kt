package io.fenteno.views.flows

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.fenteno.ext.PLYCustomScreen
import io.fenteno.ext.PLYCustomScreenProvider
import io.fenteno.ext.PLYPresentation

object PLYFlowManager {

    /**
     * Set by the host app; without it, client screens stay empty.
     */
    var customScreenProvider: PLYCustomScreenProvider? = null

    /**
     * Puts the host's screen for a client presentation into the container with this id, which
     * lies in the view of the listener fragment.
     */
    fun requestCustomScreen(containerId: Int, presentation: PLYPresentation, listener: PLYFlowListener?) {
        val host = listener as? Fragment ?: return
        when (val screen = customScreenProvider?.onCustomScreenRequested(presentation) ?: return) {
            is PLYCustomScreen.Fragment -> host.childFragmentManager.beginTransaction()
                .replace(containerId, screen.fragment)
                .commit()
            // The flow screen asking for it is still creating its view, which joins the host's
            // view afterwards, so the container is looked up on the next loop.
            is PLYCustomScreen.View -> host.view?.post {
                host.view?.findViewById<ViewGroup>(containerId)?.addView(screen.view)
            }
        }
    }
}
