/*
 * Image view that sets a black double-gradient foreground sized to its own measured height, once.
 */
package com.welsalor.freeontour.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.welsalor.freeontour.utils.getDoubleGradientDrawable

class BlackGradientForegroundImageView(
    context: Context,
    attrs: AttributeSet? = null
) :
    ForegroundImageView(context, attrs) {

    private var foregroundSet = false

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // measuredHeight still holds the previous pass, so the first pass (height 0) skips this; a
        // later height change does not rebuild the gradient.
        if (!foregroundSet && measuredHeight > 0) {
            setForegroundDrawable(getDoubleGradientDrawable(measuredHeight.toFloat(), Color.BLACK))
            foregroundSet = true
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
