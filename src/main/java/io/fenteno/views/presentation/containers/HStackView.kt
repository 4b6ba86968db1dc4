/*
 * Builds a horizontal row from a Stack component. Each child component's view goes in its own
 * frame container, and the container's width, weight, margins and gravity come from the child's
 * style. setup sets the row's gravity from the stack's hAlign and vAlign, then posts
 * displayChildren, which adds the containers and records them in displayedComponents. A second
 * posted pass then reapplies widths. applyDimensionsConstraints later uses displayedComponents to
 * pair each component with the container at the same child index and apply proportion, max and min
 * sizes.
 */
package io.fenteno.views.presentation.containers

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import io.fenteno.common.getDeviceType
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.getComponentView
import io.fenteno.views.getProperDimensions
import io.fenteno.views.isRightToLeft
import io.fenteno.views.px
import io.fenteno.views.presentation.models.Component
import io.fenteno.views.presentation.models.Image
import io.fenteno.views.presentation.models.Separator
import io.fenteno.views.presentation.models.Stack
import io.fenteno.views.presentation.views.PLYFrameLayout
import io.fenteno.views.presentation.views.PLYStackLayout
import io.fenteno.views.presentation.views.FentenoView
import kotlin.math.abs
import kotlin.math.roundToInt

internal class HStackView(override val context: Context, override val component: Stack) : ContainerView<Stack> (context, component) {

    override val view: PLYStackLayout

    // The components that got a container, in the order of the containers in the stack.
    private val displayedComponents = mutableListOf<Component>()

    init {
        view = PLYStackLayout(context)
    }

    override fun setup(parent: ViewGroup) {
        super.setup(parent)

        // Applies the stack's own min and max bounds from the base class to the layout before any
        // children exist.
        view.setParams(componentMinWidth, componentMaxWidth, componentMinHeight, componentMaxHeight)

        view.orientation = LinearLayout.HORIZONTAL
        view.tag = "hstack"

        // A null or unrecognised hAlign keeps START. Children default to CENTER_HORIZONTAL in
        // getGravityOfComponent instead.
        var horizontalGravity = Gravity.START

        when (component.style().hAlign) {
            "leading" -> {
                horizontalGravity = Gravity.START
            }
            "center", "middle" -> {
                horizontalGravity = Gravity.CENTER_HORIZONTAL
            }
            "trailing" -> {
                horizontalGravity = Gravity.END
            }
        }

        var verticalGravity = Gravity.CENTER_VERTICAL

        when (component.style().vAlign) {
            "top" -> {
                verticalGravity = Gravity.TOP
            }
            "center", "middle" -> {
                verticalGravity = Gravity.CENTER_VERTICAL
            }
            "bottom" -> {
                verticalGravity = Gravity.BOTTOM
            }
        }

        // Sets the combined gravity and then each axis separately, so both horizontal and vertical
        // gravity end up set.
        view.gravity = horizontalGravity or verticalGravity
        view.setHorizontalGravity(horizontalGravity)
        view.setVerticalGravity(verticalGravity)

        // A view that already has children is not rebuilt when setup runs again.
        if (view.childCount > 0) return

        // Children are only added inside this posted block, so two setup calls before it runs both
        // pass the check above and queue it twice. Clearing the views first keeps the second run
        // from duplicating the children.
        view.post {
            view.removeAllViews()

            if (isRightToLeft()) {
                view.layoutDirection = View.LAYOUT_DIRECTION_RTL
            }

            displayChildren(component)
        }
    }

    /**
     * Runs once per build. It clears displayedComponents first so the list matches only the
     * containers added in this pass.
     */
    private fun displayChildren(component: Stack) {
        displayedComponents.clear()
        component.components().forEachIndexed { index, childComponent ->
            val container = PLYFrameLayout(context).apply {
                id = View.generateViewId()
                tag = "container"
            }

            // A child whose view lookup returns null gets no container, so later container indexes
            // can fall behind the component indexes.
            getComponentView(container, childComponent, properties)?.let { child ->
                if (child.componentView.id == View.NO_ID) {
                    child.componentView.id = View.generateViewId()
                }

                // Don't clip children on TV, except for images
                if (getDeviceType(context) == "TV") {
                    if (childComponent !is Image)
                        container.clipChildren = false
                }

                container.addView(child.componentView)

                // displayedComponents is appended only here, right after addChild, so its order
                // follows the order in which containers are handed over.
                addChild(child, container)
                displayedComponents.add(childComponent)

                // Counts every child without a width, not only the displayed ones. It is the same
                // count for each child in the loop.
                val numberOfChildWithoutWidth = component.components().filter { !it.hasWidth() }.size

                adjustLayoutParams(
                    childComponent,
                    child,
                    container,
                    numberOfChildWithoutWidth,
                    index == component.components().lastIndex
                )
            }
        }

        // Second pass, queued after the children are added, reapplies widths. A component whose
        // view lookup gave nothing has no container, so containers are paired with the displayed
        // components.
        view.post {
            displayedComponents.forEachIndexed { index, childComponent ->
                val container = view.getChildAt(index) as FrameLayout

                val numberOfChildWithoutWidth = component.components().filter { !it.hasWidth() }.size

                updateWidth(
                    container = container,
                    childComponent = childComponent,
                    numberOfChildWithoutWidth = numberOfChildWithoutWidth,
                    isLast = childComponent === component.components().last()
                )
            }
        }
    }

    /**
     * Sets the container's LinearLayout params first, then the child view's FrameLayout params
     * inside it. The vertical margins are applied later in a posted block.
     */
    private fun adjustLayoutParams(
        childComponent: Component,
        child: FentenoView<out Component>,
        container: FrameLayout,
        numberOfChildWithoutWidth: Int,
        isLast: Boolean
    ) {
        // Left and right margins go to start and end, so in right-to-left layout marginLeft lands
        // on the right edge.
        val marginLeftPx = childComponent.style().marginLeft?.let { px(it).roundToInt() } ?: 0 // dp to px
        val marginRightPx = childComponent.style().marginRight?.let { px(it).roundToInt() } ?: 0
        // With a vAlign the container wraps its height, so its gravity can place it vertically.
        // Without one it fills the row's height.
        val height = if (childComponent.style().vAlign != null) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
        container.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height).apply {
            marginStart = marginLeftPx
            marginEnd = marginRightPx
            gravity = getGravityOfComponent(childComponent)
        }
        // Must run before the weight check below, which reads the width and weight this call sets.
        updateWidth(
            container = container,
            childComponent = childComponent,
            numberOfChildWithoutWidth = numberOfChildWithoutWidth,
            isLast = isLast
        )

        // Separators skip this step and keep whatever params their view already has.
        if (childComponent !is Separator) {
            // Weighted containers have width 0. In that case MATCH_PARENT is passed to
            // computeWidth so the child can take the container's share, instead of WRAP_CONTENT.
            val isWeighted = (container.layoutParams as? LinearLayout.LayoutParams)?.let {
                it.weight > 0f
            } ?: false
            val width = container.computeWidth(childComponent.style().width, if (isWeighted) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT)
            val height = container.computeHeight(childComponent.style().height, ViewGroup.LayoutParams.MATCH_PARENT)

            child.componentView.layoutParams = FrameLayout.LayoutParams(width, height, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY)
        }

        // Top and bottom margins are set on the child's frame params in a later message. They are
        // read back from the view rather than rebuilt, so the width and height set above are kept.
        container.post {
            val params = child.componentView.layoutParams as FrameLayout.LayoutParams
            params.apply {
                topMargin = childComponent.style().marginTop?.let { px(it).roundToInt() } ?: 0
                bottomMargin = childComponent.style().marginBottom?.let { px(it).roundToInt() } ?: 0
            }

            child.componentView.layoutParams = params
        }
    }

    /**
     * Chooses one of three width modes: expand (width 0, weight 1), percentage (width 0, weight
     * from the number) or a computed fixed width with weight 0.
     */
    private fun updateWidth(container: FrameLayout, childComponent: Component, numberOfChildWithoutWidth: Int, isLast: Boolean) {
        (container.layoutParams as LinearLayout.LayoutParams).apply {
            if (takeRemainingSpaceHorizontally(childComponent, numberOfChildWithoutWidth, isLast)) {
                // A zero width with a positive weight leaves the size to the weight. Several
                // expanding children all get the same weight of 1.
                width = 0
                weight = 1f
            } else {
                if (childComponent.style().width != null && childComponent.style().width!!.contains("%")) {
                    val textWidth = childComponent.style().width!!.substring(0, childComponent.style().width!!.indexOf("%"))
                    // "30%" gives weight 0.3. A prefix that is not an integer, such as "12.5%" or
                    // "abc%", gives weight 0 while the width is still 0.
                    weight = (textWidth.toIntOrNull() ?: 0) / 100.0f
                    width = 0

                } else {
                    width = container.computeWidth(childComponent.style().width)
                    weight = 0f
                }
            }
        }.also {
            container.layoutParams = it
        }
    }

    /**
     * The result depends only on expandToFill, and a null value counts as false. The other two
     * parameters do not affect it.
     */
    private fun takeRemainingSpaceHorizontally(childComponent: Component, numberOfChildWithoutWidth: Int, isLast: Boolean): Boolean {
        return childComponent.expandToFill == true
    }

    /**
     * Works out a container's gravity inside the row. Unknown or null alignments default to
     * centred on both axes.
     */
    private fun getGravityOfComponent(component: Component): Int {
        var horizontalGravity = Gravity.CENTER_HORIZONTAL // by default
        when (component.style().hAlign) {
            "leading" -> {
                horizontalGravity = Gravity.START
            }
            "center", "middle" -> {
                horizontalGravity = Gravity.CENTER_HORIZONTAL
            }
            "trailing" -> {
                horizontalGravity = Gravity.END
            }
        }

        var verticalGravity = Gravity.CENTER_VERTICAL // by default
        when (component.style().vAlign) {
            "top" -> {
                verticalGravity = Gravity.TOP
            }
            "center", "middle" -> {
                verticalGravity = Gravity.CENTER_VERTICAL
            }
            "bottom" -> {
                verticalGravity = Gravity.BOTTOM
            }
        }

        return horizontalGravity or verticalGravity
    }

    /**
     * Runs after the base constraints. For each displayed component it fixes a proportional width,
     * caps width and height at their maximums and sets the minimum sizes on the matching
     * container.
     */
    override fun applyDimensionsConstraints() {
        super.applyDimensionsConstraints()

        // px
        val rect = Rect()
        view.getWindowVisibleDisplayFrame(rect)
        // abs keeps the frame size positive whichever way the rect edges are ordered.
        val frameHeight = abs(rect.bottom - rect.top)
        val frameWidth = abs(rect.right - rect.left)

        // A zero frame size, for example when no window frame is reported yet, falls back to the
        // row's measured size.
        val displayHeight = if (frameHeight == 0) view.measuredHeight else frameHeight
        val displayWidth = if (frameWidth == 0) view.measuredWidth else frameWidth

        displayedComponents.forEachIndexed { index, childComponent ->
            val container = view.getChildAt(index) as FrameLayout?

            if (container != null) {
                if (childComponent.style().proportion ?: 0.0 > 0.0) {
                    // Uses the row's measured height, not the container's. A 300 px tall row with
                    // proportion 1.5 gives a width of 200 px. Weight 0 keeps the weight from
                    // overriding it.
                    val width = (view.measuredHeight / (childComponent.style().proportion ?: 0.0)).roundToInt()
                    val layoutParams = container.layoutParams as LinearLayout.LayoutParams
                    layoutParams.apply {
                        this.width = width
                        this.weight = 0f
                    }

                    container.layoutParams = layoutParams
                }

                // The max and min values are resolved by getProperDimensions, with the display
                // width or height passed as the reference size.
                val maxWidth = container.getProperDimensions(childComponent.style().maxWidth, displayWidth)
                val minWidth = container.getProperDimensions(childComponent.style().minWidth, displayWidth)
                val maxHeight = container.getProperDimensions(childComponent.style().maxHeight, displayHeight)
                val minHeight = container.getProperDimensions(childComponent.style().minHeight, displayHeight)

                // The cap is only applied when the last measured width is larger, so narrower
                // containers keep their current params.
                if (maxWidth > 0 && container.measuredWidth > maxWidth) {
                    val layoutParams = container.layoutParams as LinearLayout.LayoutParams
                    layoutParams.apply {
                        this.width = maxWidth

                        // Will have effect only on horizontal orientation
                        if (view.orientation == LinearLayout.HORIZONTAL)
                            this.weight = 0f
                    }

                    container.layoutParams = layoutParams
                }

                if (maxHeight > 0 && container.measuredHeight > maxHeight) {
                    val layoutParams = container.layoutParams as LinearLayout.LayoutParams
                    layoutParams.apply {
                        this.height = maxHeight

                        // Will have effect only on vertical orientation
                        if (view.orientation == LinearLayout.VERTICAL)
                            this.weight = 0f
                    }

                    container.layoutParams = layoutParams
                }

                // The minimums are written on every pass, even when they are 0.
                container.minimumHeight = minHeight
                container.minimumWidth = minWidth
            }
        }

    }
}
