// Replacement for NewbieGuide's Controller (see NewbieGuide.kt). show() lays a dimmed full-screen
// overlay over the activity's content FrameLayout, with a hole over the highlighted view, inflates the
// page's layout into it and calls onLayoutInflated. A click in the hole goes to the highlight
// options' listener; a click elsewhere closes the guide if the page is everywhere-cancelable.
// remove() takes the overlay away.
package com.app.hubert.guide.core

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Handles one page and keeps no record of shows. The library's Controller steps through several
 * guide pages and records, per label, how often a guide was shown.
 */
class Controller internal constructor(private val activity: Activity, private val page: GuidePage) {
    private var overlay: GuideLayout? = null

    /**
     * Internal here, so only the builder can show the guide, while the library's Controller has a
     * public show().
     */
    internal fun show() {
        if (overlay != null) return
        val layout = GuideLayout(activity, page, this)
        val view = if (page.layout == 0) null else LayoutInflater.from(activity).inflate(page.layout, layout, false)
        view?.let { layout.addView(it) }
        layout.hole.bringToFront()
        (activity.findViewById<View>(android.R.id.content) as FrameLayout)
            .addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        overlay = layout
        if (view != null) page.inflatedListener?.onLayoutInflated(view, this)
    }

    fun remove() {
        (overlay?.parent as? ViewGroup)?.removeView(overlay)
        overlay = null
    }

    @SuppressLint("ViewConstructor")
    private class GuideLayout(context: Context, private val page: GuidePage, controller: Controller) :
        FrameLayout(context), ViewTreeObserver.OnGlobalLayoutListener {
        val hole = View(context)
        private val area = RectF()
        private val clear = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }

        init {
            setWillNotDraw(false)
            setOnClickListener { if (page.cancelable) controller.remove() }
            hole.setOnClickListener { page.options?.onClickListener?.onClick(it) }
            addView(hole, LayoutParams(0, 0))
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            viewTreeObserver.addOnGlobalLayoutListener(this)
        }

        override fun onDetachedFromWindow() {
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            super.onDetachedFromWindow()
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)
            onGlobalLayout()
        }

        /** Puts the hole over the highlighted view, wherever that view now is. */
        override fun onGlobalLayout() {
            val target = page.highLightView ?: return
            val at = IntArray(2)
            val own = IntArray(2)
            target.getLocationInWindow(at)
            getLocationInWindow(own)
            val left = (at[0] - own[0] - page.padding).toFloat()
            val top = (at[1] - own[1] - page.padding).toFloat()
            area.set(left, top, left + target.width + 2 * page.padding, top + target.height + 2 * page.padding)
            hole.layout(area.left.roundToInt(), area.top.roundToInt(), area.right.roundToInt(), area.bottom.roundToInt())
            invalidate()
        }

        override fun dispatchDraw(canvas: Canvas) {
            val saved = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
            canvas.drawColor(0xB3000000.toInt())
            if (!area.isEmpty) {
                when (page.shape) {
                    HighLight.Shape.CIRCLE -> canvas.drawCircle(area.centerX(), area.centerY(), max(area.width(), area.height()) / 2, clear)
                    HighLight.Shape.OVAL -> canvas.drawOval(area, clear)
                    HighLight.Shape.ROUND_RECTANGLE -> canvas.drawRoundRect(area, page.round.toFloat(), page.round.toFloat(), clear)
                    HighLight.Shape.RECTANGLE -> canvas.drawRect(area, clear)
                }
            }
            canvas.restoreToCount(saved)
            super.dispatchDraw(canvas)
        }
    }
}
