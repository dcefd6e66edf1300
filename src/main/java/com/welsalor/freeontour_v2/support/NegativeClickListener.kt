package com.welsalor.freeontour_v2.support

import android.content.DialogInterface
import com.welsalor.freeontour_v2.ImageChooseActivity

/**
 * The chooser dialog's cancel button: finishes with nothing chosen.
 */
class NegativeClickListener(private val activity: ImageChooseActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.finishWithUris(emptyList())
    }
}
