/*
 * Draws five stars evenly across the padded width and fills each one with a left-to-right clip by
 * its share of the score. Touch position is mapped to a score. Drawing and touch share one piece
 * of state, star. Both write it through setStar's rounding, and onTouchEvent calls the listener
 * only when the score actually changes.
 */
package com.jalmetro.call.ui2.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Five stars; a tap or a drag across them sets the score in half steps (0.5 to 5) and tells the
 * listener. setStar sets the score without telling it.
 */
class RatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    fun interface OnRatingChangeListener {
        fun onRatingChange(score: Float)
    }

    private var star = 0f
    private var listener: OnRatingChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val starPath = Path()
    /**
     * 40 dp per star, in pixels; it is used only for the wanted size in onMeasure.
     */
    private val starSize = 40 * resources.displayMetrics.density

    fun setStar(score: Float) {
        // Clamped to 0 to 5, then rounded to the nearest half: 3.3 doubles to 6.6, rounds to 7 and
        // gives 3.5.
        star = Math.round(score.coerceIn(0f, 5f) * 2) / 2f
        invalidate()
    }

    fun setOnRatingChangeListener(listener: OnRatingChangeListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for five stars across and one star high plus padding; resolveSize lets the parent's
        // exact or at-most limit win.
        setMeasuredDimension(
            resolveSize((starSize * 5).toInt() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(starSize.toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val cell = (width - paddingLeft - paddingRight) / 5f
        val inner = (height - paddingTop - paddingBottom).toFloat()
        // Each star fits a square, so the smaller of cell width and inner height bounds it; the
        // outer radius is 0.45 of that.
        val size = min(cell, inner)
        val cy = paddingTop + inner / 2
        for (i in 0 until 5) {
            val cx = paddingLeft + cell * (i + 0.5f)
            buildStar(cx, cy, size * 0.45f)
            paint.color = EMPTY_COLOR
            canvas.drawPath(starPath, paint)
            // The part of this star that the score covers: all, half or none.
            val fill = (star - i).coerceIn(0f, 1f)
            if (fill > 0f) {
                canvas.save()
                // The clip starts at the left edge of the star's box, so a fill of 0.5 colours the
                // left half; vertically it spans the full height.
                canvas.clipRect(cx - size / 2, 0f, cx - size / 2 + size * fill, height.toFloat())
                paint.color = FULL_COLOR
                canvas.drawPath(starPath, paint)
                canvas.restore()
            }
        }
    }

    private fun buildStar(cx: Float, cy: Float, radius: Float) {
        starPath.reset()
        for (k in 0 until 10) {
            // The ten points alternate between the outer radius and an inner radius of 0.45 times
            // the outer.
            val r = if (k % 2 == 0) radius else radius * 0.45f
            // Starts at minus pi/2, which points straight up because screen y grows downward, and
            // steps 36 degrees, so point 0 is the top tip.
            val angle = Math.PI * (k / 5.0 - 0.5)
            val x = cx + (r * cos(angle)).toFloat()
            val y = cy + (r * sin(angle)).toFloat()
            if (k == 0) starPath.moveTo(x, y) else starPath.lineTo(x, y)
        }
        starPath.close()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val cell = (width - paddingLeft - paddingRight) / 5f
        // Before layout the width is 0, so cell is 0 and the check avoids dividing by it.
        if (cell > 0f && event.actionMasked in TOUCH_ACTIONS) {
            // Each half of a star's cell is one half step: the left half of the third star is 2.5.
            val score = (ceil((event.x - paddingLeft) / cell * 2) / 2f).coerceIn(0.5f, 5f)
            if (score != star) {
                setStar(score)
                listener?.onRatingChange(score)
            }
        }
        // Returns true for every event, including cancel, so the view keeps receiving the rest of
        // the gesture.
        return true
    }

    private companion object {
        val FULL_COLOR = Color.parseColor("#FFC107")
        val EMPTY_COLOR = Color.parseColor("#E0E0E0")
        val TOUCH_ACTIONS = intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)
    }
}
