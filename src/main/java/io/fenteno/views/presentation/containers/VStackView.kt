/*
 * Builds a vertical stack for a Stack component, wrapping each child component's view in its own
 * frame layout inside a vertical stack layout. setup sets orientation and gravity, then posts the
 * child build, so displayChildren runs later on the view's message queue. displayChildren creates
 * each wrapper, sizes it through adjustLayoutParams, and posts a second pass that re-applies
 * wrapper height and weight. displayedComponents keeps wrapper positions matched to components,
 * and applyDimensionsConstraints relies on that to apply proportion and min/max limits to each
 * wrapper.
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
import io.fenteno.views.presentation.models.Stack
import io.fenteno.views.presentation.models.Style
import io.fenteno.views.presentation.views.PLYFrameLayout
import io.fenteno.views.presentation.views.PLYStackLayout
import io.fenteno.views.presentation.views.FentenoView
import kotlin.math.roundToInt

class VStackView(override val context: Context, override val component: Stack): ContainerView<Stack>(context, component) {

    override val view: PLYStackLayout = PLYStackLayout(context)

    // The components that got a wrapper, in the order of the wrappers in the stack.
    private val displayedComponents = mutableListOf<Component>()

    override fun setup(parent: ViewGroup) {
        super.setup(parent)

        view.setParams(componentMinWidth, componentMaxWidth, componentMinHeight, componentMaxHeight)
        view.orientation = LinearLayout.VERTICAL
        view.tag = "vstack"
        // A missing or unknown hAlign centers horizontally.
        val horizontalGravity = when(component.style().hAlign) {
            "leading" -> Gravity.START
            "trailing" -> Gravity.END
            "center" -> Gravity.CENTER_HORIZONTAL
            else -> Gravity.CENTER_HORIZONTAL
        }
        // With neither alignment set, horizontal is CENTER_HORIZONTAL and vertical falls back to
        // START, giving CENTER_HORIZONTAL or START; with hAlign "trailing" and no vAlign, vertical
        // becomes END as well.
        val verticalGravity = when(component.style().vAlign) {
            "top" -> Gravity.TOP
            "bottom" -> Gravity.BOTTOM
            "center" -> Gravity.CENTER_VERTICAL
            "middle" -> Gravity.CENTER_VERTICAL
            // without a vertical alignment, reuse the horizontal gravity, or START when it is centered
            else -> if (horizontalGravity != Gravity.CENTER_HORIZONTAL) horizontalGravity else Gravity.START
        }
        view.gravity = horizontalGravity or verticalGravity
        view.setHorizontalGravity(horizontalGravity)
        view.setVerticalGravity(verticalGravity)

        // A stack that already has children is not rebuilt when setup runs again.
        if (view.childCount > 0) return

        view.post {
            // Clears any views added between posting and running, so the build starts from an
            // empty stack.
            view.removeAllViews()

            if (isRightToLeft())
                view.layoutDirection = LinearLayout.LAYOUT_DIRECTION_RTL

            displayChildren(component)
        }
    }

    private fun displayChildren(component: Stack) {
        // Cleared first so a rebuild does not leave stale entries that would shift the index
        // pairing with wrappers.
        displayedComponents.clear()
        component.components().forEachIndexed { index, c ->
            val layoutChild = PLYFrameLayout(context)
            layoutChild.id = View.generateViewId()
            layoutChild.tag = "container"
            // When the lookup returns null, the component gets no wrapper and is not recorded, so
            // later index-based passes skip it.
            layoutChild.getComponentView(c, properties)?.let { child ->

                if (child.componentView.id == View.NO_ID) {
                    child.componentView.id = View.generateViewId()
                }

                // On TV, wrappers of non-image components do not clip, so their content may draw
                // outside the wrapper bounds.
                if (context.getDeviceType() == "TV" && c !is Image) {
                    layoutChild.clipChildren = false;
                }

                layoutChild.addView(child.componentView)

                addChild(child, layoutChild)
                displayedComponents.add(c)

                // The count passed here is of components without a height.
                adjustLayoutParams(
                    childComponent = c,
                    child = child,
                    container = layoutChild,
                    numberOfChildWithHeight = component.components().filter { !it.hasHeight() }.size
                )
            }
        }

        // Runs after the children are attached. A component whose view lookup gave nothing has no
        // wrapper, so wrappers are paired with the displayed components.
        view.post {
            // re-applies the children's layout params once they are attached
            displayedComponents.forEachIndexed { index, c ->
                val child = view.getChildAt(index) as FrameLayout
                val childRenderer = children[index]
                // Height 0 with weight 1 makes the wrapper share the stack's leftover vertical
                // space; otherwise it keeps its computed height and no weight.
                child.layoutParams = (child.layoutParams as LinearLayout.LayoutParams).apply {
                    if (shouldTakeRemainingSpaceVertically(childRenderer, c, component.components().filter { !it.hasHeight() }.size)) {
                        height = 0
                        weight = 1F
                    } else {
                        height = child.computeHeight(c.style().height)
                        weight = 0F
                    }
                }
            }
        }

    }

    /**
     * Sizes the wrapper as a LinearLayout child of the stack and the component view as a
     * FrameLayout child of the wrapper, then posts a second pass that fixes the inner height and
     * adds start/end margins.
     */
    private fun adjustLayoutParams(childComponent: Component, child: FentenoView<out Component>, container: FrameLayout, numberOfChildWithHeight: Int) {
        val style: Style = childComponent.style()

        val shouldTakeRemainingSpaceVertically = shouldTakeRemainingSpaceVertically(child, childComponent, numberOfChildWithHeight)

        val gravity = childComponent.getGravityOfComponent()
        val isGravitySet = style.hAlign != null || style.vAlign != null

        // For example, an expandToFill component with no height gets (0, 1F); one with a height
        // gets its computed height and weight 0.
        val (height, weight) = if (shouldTakeRemainingSpaceVertically) {
            Pair(0, 1F) // height == 0  forces the child to take the remaining space
        } else {
            Pair(
                container.computeHeight(style.height),
                0F
            )
        }

        val containerSize = Pair(ViewGroup.LayoutParams.MATCH_PARENT, height)
        container.layoutParams = LinearLayout.LayoutParams(
            containerSize.first,
            containerSize.second,
            weight
        ).apply {
            // Top and bottom margins go on the wrapper, converted with px and rounded; a missing
            // margin means 0.
            topMargin = style.marginTop?.let { px(it).roundToInt() } ?: 0
            bottomMargin = style.marginBottom?.let { px(it).roundToInt() } ?: 0
            this.gravity = gravity
        }

        // Without a width, an aligned child wraps its content so the gravity can position it,
        // while an unaligned one fills the wrapper; height defaults to MATCH_PARENT.
        val childSize = Pair(
            style.width?.let { container.computeWidth(it, if(style.hAlign != null) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT) } ?: if(style.hAlign != null) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT,
            container.computeHeight(style.height, ViewGroup.LayoutParams.MATCH_PARENT)
        )

        // Gravity is passed only when hAlign or vAlign is set; otherwise the FrameLayout default
        // placement applies.
        child.componentView.layoutParams = if (isGravitySet)
            FrameLayout.LayoutParams(childSize.first, childSize.second, gravity)
        else
            FrameLayout.LayoutParams(childSize.first, childSize.second)

        // Runs on the wrapper's queue after the code above; filling children match the wrapper's
        // height, others take their computed height, and left/right margins become start/end so
        // they follow layout direction.
        container.post {
            child.componentView.layoutParams = (child.componentView.layoutParams as FrameLayout.LayoutParams).apply {
                height = if (shouldTakeRemainingSpaceVertically) {
                    ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    child.componentView.computeHeight(style.height)
                }
                marginStart = style.marginLeft?.let { px(it).roundToInt() } ?: 0
                marginEnd = style.marginRight?.let { px(it).roundToInt() } ?: 0
            }
        }
    }

    /**
     * True only when expandToFill is true and the component has no height of its own.
     */
    private fun shouldTakeRemainingSpaceVertically(childView: FentenoView<out Component>, child: Component, numberOfChildWithoutHeight: Int): Boolean {
        return child.expandToFill == true && !child.hasHeight()
    }

    /**
     * Unlike setup, a missing vAlign here centers vertically; for example hAlign "trailing" with
     * no vAlign gives END or CENTER_VERTICAL.
     */
    private fun Component.getGravityOfComponent(): Int {
        val horizontalGravity = when(this.style().hAlign) {
            "leading" -> Gravity.START
            "trailing" -> Gravity.END
            "center" -> Gravity.CENTER_HORIZONTAL
            else -> Gravity.CENTER_HORIZONTAL
        }
        val verticalGravity = when(this.style().vAlign) {
            "top" -> Gravity.TOP
            "bottom" -> Gravity.BOTTOM
            "center" -> Gravity.CENTER_VERTICAL
            else -> Gravity.CENTER_VERTICAL
        }
        return verticalGravity or horizontalGravity
    }

    override fun applyDimensionsConstraints() {
        super.applyDimensionsConstraints()

        // The visible window frame is the reference size for min/max values resolved by
        // getProperDimensions.
        val rect = Rect()
        view.getWindowVisibleDisplayFrame(rect)
        var displayHeight = Math.abs(rect.bottom - rect.top)
        var displayWidth = Math.abs(rect.right - rect.left)

        // A zero-sized frame falls back to the stack's own measured size.
        if(displayHeight == 0){
            displayHeight = view.measuredHeight
        }

        if(displayWidth == 0){
            displayWidth = view.measuredWidth
        }


        // Wrapper at each index belongs to the displayed component at the same index; the nullable
        // cast skips indices with no child.
        displayedComponents.forEachIndexed { index, c ->
            (view.getChildAt(index) as FrameLayout?)?.apply {
                // Proportion fixes the wrapper height from the stack's measured width: a 1080 px
                // wide stack with proportion 1.5 gives a height of 720, and weight is cleared so
                // that height is kept.
                if (c.style().proportion ?: 0.0 > 0.0) {
                    val newHeight = (view.measuredWidth / (c.style().proportion
                        ?: 0.0)).roundToInt()
                    layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                        height = newHeight
                        weight = 0F
                    }
                }

                val maxWidth = getProperDimensions(this, c.style().maxWidth, displayWidth)
                val minWidth = getProperDimensions(this, c.style().minWidth, displayWidth)
                val maxHeight = getProperDimensions(this, c.style().maxHeight, displayHeight)
                val minHeight = getProperDimensions(this, c.style().minHeight, displayHeight)

                // measuredWidth here is the wrapper's; a max of 0 or less means no limit.
                if (maxWidth > 0 && measuredWidth > maxWidth) {
                    layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                        width = maxWidth
                        if (view.orientation == LinearLayout.HORIZONTAL)
                            weight = 0F
                    }
                }

                // For example, maxHeight 300 with a measured wrapper height of 450 sets the height
                // to 300 and, in this vertical stack, drops the weight.
                if (maxHeight > 0 && measuredHeight > maxHeight) {
                    layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                        height = maxHeight
                        if (view.orientation == LinearLayout.VERTICAL)
                            weight = 0F
                    }
                }

                // Minimums are applied as view minimum sizes every pass, whether or not a max
                // clamp happened.
                minimumHeight = minHeight
                minimumWidth = minWidth
            }
        }
    }
}
