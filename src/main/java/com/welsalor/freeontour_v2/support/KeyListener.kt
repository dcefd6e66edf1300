/*
 * Ends the image chooser with an empty result on Back; other keys pass through.
 */
package com.welsalor.freeontour_v2.support

import android.content.DialogInterface
import android.view.KeyEvent
import com.welsalor.freeontour_v2.ImageChooseActivity

/**
 * Back on the chooser dialog finishes with nothing chosen.
 */
class KeyListener(private val activity: ImageChooseActivity) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false
        // Both down and up are consumed, but only up finishes, so one press finishes once.
        if (event.action == KeyEvent.ACTION_UP) activity.finishWithUris(emptyList())
        return true
    }
}
