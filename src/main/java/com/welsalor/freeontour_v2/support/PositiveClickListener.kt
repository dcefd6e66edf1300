package com.welsalor.freeontour_v2.support

import android.content.DialogInterface
import com.welsalor.freeontour_v2.ImageChooseActivity

/**
 * The chooser dialog's select button: opens the image picker.
 */
class PositiveClickListener(private val activity: ImageChooseActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.pickLauncher.launch("image/*")
    }
}
