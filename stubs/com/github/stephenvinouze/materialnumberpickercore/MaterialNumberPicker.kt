// Stand-in for MaterialNumberPicker (not on Maven Central): a NumberPicker set up from the range and value the app passes.
package com.github.stephenvinouze.materialnumberpickercore

import android.content.Context
import android.view.ViewGroup
import android.widget.NumberPicker

/** With [editable] false the number can only be changed by scrolling, not typed. */
class MaterialNumberPicker(
    context: Context,
    minValue: Int,
    maxValue: Int,
    value: Int,
    editable: Boolean = true
) : NumberPicker(context) {

    init {
        this.minValue = minValue
        this.maxValue = maxValue
        this.value = value
        if (!editable) {
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }
    }
}
