package com.welvero.onekeylockscreen.clean

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring that fills clockwise from the top as [progress] goes from 0 to 100. */
class CircularProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 12 * resources.displayMetrics.density
    }
    private val oval = RectF()

    var progress = 0f
        set(value) {
            field = value.coerceIn(0f, 100f)
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        val inset = paint.strokeWidth / 2
        oval.set(inset, inset, width - inset, height - inset)
        paint.color = Color.parseColor("#DDDDDD")
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.color = Color.parseColor("#6ED2FE")
        canvas.drawArc(oval, -90f, progress * 3.6f, false, paint)
    }
}
