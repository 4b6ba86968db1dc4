/*
 * Draws a round debug button that can be dragged, tapped to open the debug bottom sheet, or
 * dropped on a trash bin to remove it. onTouch drives it: ACTION_DOWN records the finger offset
 * and start position and shows the bin, ACTION_MOVE follows the finger and toggles the bin's hover
 * state, and release deletes the button, opens the sheet or snaps it to a side. snapToEdge stores
 * the snapped position in shared preferences, and the doOnLayout block reads it back and clamps it
 * into the parent. isDebugEnabled is shared by the sheet callback and updateDebugState.
 */
package io.fenteno.views.debug

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.toColorInt
import androidx.core.view.doOnLayout
import androidx.fragment.app.FragmentActivity
import io.fenteno.R

class DebugFabButton(
    context: Context,
    val trashBin: DebugTrashBin,
    val dataProvider: () -> DebugData,
    initialDebugMode: Boolean,
    val onDebugModeChanged: (Boolean) -> Unit
) : AppCompatImageView(context), View.OnTouchListener {

    /**
     * Offset from the raw touch point to the view's top-left corner, so a drag keeps the finger on
     * the same spot of the button.
     */
    private var dX = 0f
    private var dY = 0f
    private var startX = 0f
    private var startY = 0f
    /**
     * Guards the hover animations so the shrink and the restore each run once per entry into or
     * exit from the bin.
     */
    private var isHoveringDelete = false
    private var isDebugEnabled = initialDebugMode

    // UI Metrics
    private val sizePx = dp(60)
    private val marginPx = dp(16)

    private val PREFS_NAME = "fenteno_debug_prefs"
    private val KEY_X = "fab_pos_x"
    private val KEY_Y = "fab_pos_y"

    init {
        setupUI()
        setOnTouchListener(this)

        // Placement waits for layout so the parent's size is known. The view stays INVISIBLE from
        // setupUI until then.
        doOnLayout { view ->
            val parentWidth = (view.parent as? View)?.width ?: 0
            val parentHeight = (view.parent as? View)?.height ?: 0

            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val savedX = prefs.getFloat(KEY_X, -1f)
            val savedY = prefs.getFloat(KEY_Y, -1f)

            // The getFloat default of -1 marks a missing key, so a position counts as saved only
            // when both coordinates are non-negative.
            if (savedX >= 0 && savedY >= 0) {
                val maxX = (parentWidth - sizePx - marginPx).toFloat()
                val maxY = (parentHeight - sizePx - marginPx).toFloat()

                // Clamping keeps a position saved in a larger parent inside this one. With
                // parentWidth 1080, sizePx 180 and marginPx 48, maxX is 852, so a saved x of 900
                // becomes 852.
                val safeX = savedX.coerceIn(marginPx.toFloat(), maxX)
                val safeY = savedY.coerceIn(marginPx.toFloat(), maxY)

                view.x = safeX
                view.y = safeY
            } else {
                // If no saved position, place it at bottom right corner
                view.x = (parentWidth - sizePx - marginPx).toFloat()
                view.y = (parentHeight - sizePx - marginPx).toFloat()
            }

            view.visibility = View.VISIBLE
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables", "UseKtx", "InflateParams")
    private fun setupUI() {
        val params = FrameLayout.LayoutParams(sizePx, sizePx)
        params.gravity = Gravity.NO_GRAVITY
        layoutParams = params
        visibility = INVISIBLE

        val base = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor("#30F4F4F4".toColorInt())
        }
        val depth = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf("#70FFFFFF".toColorInt(), Color.TRANSPARENT)
        ).apply {
            shape = GradientDrawable.OVAL
        }
        val highlight = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.TRANSPARENT)
            setStroke(dp(1), "#60888888".toColorInt())
        }
        val layers = LayerDrawable(arrayOf<Drawable>(base, depth, highlight)).apply {
            // Layer 1, the white-to-transparent fade, is inset 15% at the left and right, 5% at
            // the top and 50% at the bottom. At 180 px that is 27, 9, 27 and 90 px.
            setLayerInset(1, (sizePx * 0.15f).toInt(), (sizePx * 0.05f).toInt(), (sizePx * 0.15f).toInt(), (sizePx * 0.5f).toInt())
        }
        background = layers
        setImageResource(R.drawable.ply_logo)
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        elevation = 20f
        outlineProvider = ViewOutlineProvider.BACKGROUND
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val rawX = event.rawX
        val rawY = event.rawY

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                dX = view.x - rawX
                dY = view.y - rawY
                startX = view.x
                startY = view.y

                trashBin.show()
                view.animate().scaleX(0.92f).scaleY(0.92f).setDuration(100).start()
            }

            MotionEvent.ACTION_MOVE -> {
                view.x = rawX + dX
                view.y = rawY + dY

                if (trashBin.checkCollision(rawX, rawY)) {
                    trashBin.activate()
                    if (!isHoveringDelete) {
                        isHoveringDelete = true
                        view.animate().alpha(0.5f).scaleX(0.6f).scaleY(0.6f).setDuration(200).start()
                    }
                } else {
                    trashBin.deactivate()
                    if (isHoveringDelete) {
                        isHoveringDelete = false
                        view.animate().alpha(1.0f).scaleX(0.92f).scaleY(0.92f).setDuration(200).start()
                    }
                }
            }

            // A cancelled gesture over the bin still deletes the button. Otherwise it snaps,
            // because only ACTION_UP can count as a click.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isHoveringDelete) {
                    performDeleteAnimation(view)
                } else {
                    view.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
                    // Counts as a click only if the button moved less than the touch slop on both
                    // axes. With a slop of 24, a move of 10 px right opens the sheet, while a move
                    // of 30 px snaps.
                    if (event.action == MotionEvent.ACTION_UP && isClick(view.x, view.y)) {
                        openBottomSheet()
                    } else {
                        snapToEdge(view)
                    }
                }
                trashBin.hide()
                isHoveringDelete = false
            }

            else -> return false
        }
        return true
    }

    /**
     * The button and the bin shrink together. Both are removed from their parents only when the
     * button's 300 ms animation ends.
     */
    private fun performDeleteAnimation(view: View) {
        view.animate()
            .scaleX(0f).scaleY(0f).alpha(0f)
            .setDuration(300)
            .withEndAction {
                val parent = view.parent as? ViewGroup
                parent?.removeView(view)
                (trashBin.parent as? ViewGroup)?.removeView(trashBin)
            }.start()

        trashBin.animate().scaleX(0f).scaleY(0f).setDuration(300).start()
    }

    private fun snapToEdge(view: View) {
        val parentWidth = getParentWidth()
        // Picks the nearer side by the button's centre. In a 1080 px parent, a 180 px button at x
        // 400 has its centre at 490, which is less than 540, so it goes to marginPx.
        val finalX = if (view.x + view.width / 2 < parentWidth / 2) {
            marginPx.toFloat()
        } else {
            (parentWidth - view.width - marginPx).toFloat()
        }

        var finalY = view.y

        val parentHeight = getParentHeight()
        if (finalY < marginPx) finalY = marginPx.toFloat()
        if (finalY > parentHeight - view.height - marginPx) {
            finalY = (parentHeight - view.height - marginPx).toFloat()
        }

        // The target is saved, not the current mid-animation position, so the next layout restores
        // the snapped spot.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putFloat(KEY_X, finalX)
            .putFloat(KEY_Y, finalY)
            .apply()

        view.animate()
            .x(finalX)
            .y(finalY)
            .setDuration(300)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    private fun openBottomSheet() {
        // Without a FragmentActivity context there is no fragment manager, so the tap does
        // nothing.
        val activity = context as? FragmentActivity ?: return
        val sheet = DebugBottomSheet()

        // Data is read fresh on each open. The callback updates the local flag before notifying
        // the owner, so the next sheet starts from the new value.
        sheet.setup(
            data = dataProvider(),
            isDebugMode = isDebugEnabled,
            onDebugChanged = { enabled ->
                isDebugEnabled = enabled
                onDebugModeChanged(enabled)
            }
        )

        sheet.show(activity.supportFragmentManager, "PLYDebugSheet")
    }

    /**
     * Syncs the flag without calling onDebugModeChanged.
     */
    fun updateDebugState(isEnabled: Boolean) {
        isDebugEnabled = isEnabled
    }

    private fun getParentWidth(): Int = (parent as? View)?.width ?: 0

    private fun getParentHeight(): Int = (parent as? View)?.height ?: 0

    /**
     * Converts dp to px and truncates the result, so 60 dp at density 2.75 gives 165 px.
     */
    private fun dp(thisDp: Int) = (thisDp * context.resources.displayMetrics.density).toInt()

    private fun isClick(cx: Float, cy: Float): Boolean {
        val slop = ViewConfiguration.get(context).scaledTouchSlop
        return kotlin.math.abs(cx - startX) < slop && kotlin.math.abs(cy - startY) < slop
    }
}
