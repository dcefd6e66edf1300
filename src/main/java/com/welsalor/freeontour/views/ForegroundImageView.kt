package com.welsalor.freeontour.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that draws a foreground drawable over its image, sized to the view.
 */
open class ForegroundImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private var foregroundDrawable: Drawable? = null

    fun setForegroundDrawable(drawable: Drawable?) {
        foregroundDrawable = drawable
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        foregroundDrawable?.run {
            setBounds(0, 0, width, height)
            draw(canvas)
        }
    }
}
