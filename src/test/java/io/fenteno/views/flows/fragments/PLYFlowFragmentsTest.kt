/*
 * Shows each flow screen (dialog, drawer, modal and basic) in a FragmentActivity under
 * Robolectric. It checks what ends up in each container: the presentation view with the right
 * properties, the height derived from the display, and the bottom-sheet state. Screens built from
 * properties instead of a presentation get their view from a PLYFlowParentFragment acting as
 * PLYFlowListener, so that parent is shown first. Client presentations go through PLYFlowManager's
 * global provider, which is cleared after every test.
 */
package io.fenteno.views.flows.fragments

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.fenteno.R
import io.fenteno.ext.PLYCustomScreen
import io.fenteno.ext.PLYCustomScreenProvider
import io.fenteno.ext.PLYPresentation
import io.fenteno.ext.PLYPresentationProperties
import io.fenteno.ext.PLYPresentationType
import io.fenteno.views.flows.PLYFlowManager
import io.fenteno.views.presentation.PLYPresentationView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PLYFlowFragmentsTest {
    /**
     * JUnit makes a fresh instance for each test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val displayHeight = activity.resources.displayMetrics.heightPixels
    /**
     * The presentation below holds these properties, so a view built from that presentation must
     * hold this same instance.
     */
    private val properties = PLYPresentationProperties()
    private val presentation = PLYPresentation(PLYPresentationType.NORMAL, properties)

    @After
    fun tearDown() {
        // The provider lives in a singleton, so leaving it set would carry it into the next test.
        PLYFlowManager.customScreenProvider = null
    }

    private fun <T : Fragment> show(fragment: T, manager: FragmentManager = activity.supportFragmentManager, containerId: Int = android.R.id.content): T {
        // The back-stack entry lets a hidden sheet pop its own screen, which the last test relies
        // on.
        manager.beginTransaction().add(containerId, fragment).addToBackStack(null).commit()
        // Idling the main looper runs the pending commit and any posted work before the assertions
        // read the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return fragment
    }

    private fun Fragment.container(id: Int) = requireView().findViewById<FrameLayout>(id)

    /**
     * The presentation view is expected to be the container's first child.
     */
    private fun FrameLayout.presentationView() = getChildAt(0) as PLYPresentationView

    private fun Fragment.sheet() = BottomSheetBehavior.from(container(R.id.ply_bottom_sheet_container))

    @Test
    fun dialogShowsItsPresentationAtItsHeightOverTheFadedBackground() {
        val dialog = show(PLYFlowDialogFragment.newInstance(presentation, heightRatio = 0.7f))

        val container = dialog.container(R.id.ply_dialog_container)
        assertSame(properties, container.presentationView().properties)
        // The height is 0.7 of the display height, truncated to whole pixels.
        assertEquals((displayHeight * 0.7f).toInt(), container.layoutParams.height)
        val background = dialog.requireView().findViewById<View>(R.id.ply_dialog_background).background
        // The faded background is pinned by its exact colour value.
        assertEquals(0xB3000000.toInt(), (background as ColorDrawable).color)
    }

    @Test
    fun drawerShowsTheViewItsFlowListenerSuppliesExpandedAtSixTenths() {
        // The drawer gets properties rather than a presentation, so a listener must build its
        // view. The parent shown here supplies it.
        show(PLYFlowParentFragment())
        val drawer = show(PLYFlowDrawerFragment.newInstance(PLYPresentationProperties(presentation)))

        // PLYFlowParentFragment builds the view from the same properties, so the presentation
        // inside them is what comes back.
        assertSame(presentation, drawer.container(R.id.ply_bottom_sheet_container).presentationView().properties?.presentation)
        // With no ratio given, the drawer takes 0.6 of the display height.
        assertEquals((displayHeight * 0.6f).toInt(), drawer.container(R.id.ply_bottom_sheet_container).height)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, drawer.sheet().state)
        assertTrue(drawer.sheet().isHideable && drawer.sheet().isDraggable)
        // The scrim is fully opaque once the sheet is expanded.
        assertEquals(1f, drawer.scrimView!!.alpha)
    }

    @Test
    fun modalShowsItsPresentationExpandedAlmostFullScreen() {
        val modal = show(PLYFlowModalFragment.newInstance(presentation))

        assertSame(properties, modal.container(R.id.ply_bottom_sheet_container).presentationView().properties)
        // The modal takes 0.98 of the display height.
        assertEquals((displayHeight * 0.98f).toInt(), modal.container(R.id.ply_bottom_sheet_container).height)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, modal.sheet().state)
    }

    @Test
    fun basicScreenShowsTheViewItsParentSuppliesForProperties() {
        val parent = show(PLYFlowParentFragment())
        // Added to the parent's child manager inside the parent's own view, the basic screen finds
        // the parent as its listener.
        val basic = show(PLYFlowBasicFragment.newInstance(PLYPresentationProperties(presentation)), parent.childFragmentManager, parent.requireView().id)

        val screen = basic.requireView() as FrameLayout
        assertSame(presentation, screen.presentationView().properties?.presentation)
        // The basic screen fills its parent instead of taking a height ratio.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, screen.layoutParams.height)
    }

    @Test
    fun clientPresentationsShowTheHostsViewOrFragment() {
        // A client presentation carries no properties. Its content comes only from the provider.
        val client = PLYPresentation(PLYPresentationType.CLIENT)
        val besideView = View(activity)
        val besideFragment = Fragment()
        val hostView = View(activity)
        val hostFragment = Fragment()
        // The screens are handed out in request order: a view and then a fragment for the screens
        // beside the parent, then the same pair for those nested in it.
        val screens = mutableListOf<PLYCustomScreen>(PLYCustomScreen.View(besideView), PLYCustomScreen.Fragment(besideFragment),
            PLYCustomScreen.View(hostView), PLYCustomScreen.Fragment(hostFragment))
        PLYFlowManager.customScreenProvider = object : PLYCustomScreenProvider {
            override fun onCustomScreenRequested(presentation: PLYPresentation): PLYCustomScreen {
                assertSame(client, presentation)
                return screens.removeAt(0)
            }
        }
        // requestCustomScreen needs a Fragment listener. This parent searches its own child
        // manager first, then the activity's manager beside it.
        val parent = show(PLYFlowParentFragment())

        // Screens shown beside the parent in the activity.
        val dialog = show(PLYFlowDialogFragment.newInstance(client))
        // A View screen is added straight into the dialog's container.
        assertSame(dialog.container(R.id.ply_dialog_container), besideView.parent)
        val drawer = show(PLYFlowDrawerFragment.newInstance(client))
        // A Fragment screen becomes a child of the screen that owns the container and is placed in
        // that container.
        assertSame(drawer, besideFragment.parentFragment)
        assertEquals(R.id.ply_bottom_sheet_container, besideFragment.id)

        // Screens nested in the parent.
        val basic = show(PLYFlowBasicFragment.newInstance(client), parent.childFragmentManager, parent.requireView().id)
        // The parent's child manager is searched first, so the nested basic screen receives the
        // view.
        assertSame(basic.requireView(), hostView.parent)

        // Two dialogs now hold ply_dialog_container. The nested one is found first through the
        // child manager, so it receives the fragment.
        show(PLYFlowDialogFragment.newInstance(client), parent.childFragmentManager, parent.requireView().id)
        assertTrue(hostFragment.isAdded)
        assertEquals(R.id.ply_dialog_container, hostFragment.id)
    }

    @Test
    fun dialogHeightIsHalfTheDisplayByDefaultAndNeverAboveIt() {
        val byDefault = show(PLYFlowDialogFragment.newInstance(presentation))
        val tooTall = show(PLYFlowDialogFragment.newInstance(properties, heightRatio = 1.5f))

        assertEquals((displayHeight * 0.5f).toInt(), byDefault.container(R.id.ply_dialog_container).layoutParams.height)
        // A ratio of 1.5 is capped at 1, so the height equals the display height.
        assertEquals(displayHeight, tooTall.container(R.id.ply_dialog_container).layoutParams.height)
    }

    @Test
    fun aDrawerThatIsNotDismissibleCanNeitherBeHiddenNorDragged() {
        // heightRatio still applies when the drawer cannot be dismissed.
        val drawer = show(PLYFlowDrawerFragment.newInstance(presentation, heightRatio = 0.8f, dismissible = false))

        assertEquals((displayHeight * 0.8f).toInt(), drawer.container(R.id.ply_bottom_sheet_container).height)
        // A drawer that cannot be dismissed can be neither hidden nor dragged, so it cannot be
        // swiped away.
        assertFalse(drawer.sheet().isHideable)
        assertFalse(drawer.sheet().isDraggable)
    }

    @Test
    fun hidingTheSheetGoesBackAndTheRemovedScreenPurgesItsPresentationView() {
        val drawer = show(PLYFlowDrawerFragment.newInstance(presentation))
        val view = drawer.container(R.id.ply_bottom_sheet_container).presentationView()

        // Hiding the sheet is expected to pop the drawer off the back stack.
        drawer.sheet().state = BottomSheetBehavior.STATE_HIDDEN
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertFalse(drawer.isAdded)
        // Once the screen is removed, its presentation view drops the properties it was built with
        // through purgeViewModelState.
        assertNull(view.properties)
    }
}
