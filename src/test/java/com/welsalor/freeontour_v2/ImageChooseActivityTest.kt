/*
 * Drives ImageChooseActivity through its confirmation dialog and a faked picker result, then
 * checks what it returns. pick starts the activity with KEY_MULTI_UPLOAD set and accepts the
 * dialog. It then lets the main looper run, so the picker launch is recorded, and answers that
 * launch with the given result code and data. The test then reads the returned URIs as local files
 * to check their content and order.
 */
package com.welsalor.freeontour_v2

import android.app.Activity
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageChooseActivityTest {
    @After
    fun tearDown() = stopKoin()

    private fun pick(multi: Boolean, resultCode: Int, data: Intent?): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ImageChooseActivity::class.java)
            .putExtra("KEY_MULTI_UPLOAD", multi)
        val activity = Robolectric.buildActivity(ImageChooseActivity::class.java, intent).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the click posted, so the launched picker intent has been recorded before
        // it is read on the next line.
        shadowOf(Looper.getMainLooper()).idle()
        // Answers the very intent the activity launched, so the result goes back to the request it
        // is waiting for.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, resultCode, data)
        assertTrue(activity.isFinishing)
        return activity
    }

    @Test
    fun returnsThePickedImagesAndAnEmptyChoiceAsACancel() {
        val first = Uri.parse("content://media/external/images/media/1")
        val second = Uri.parse("content://media/external/images/media/2")
        val resolver = shadowOf(RuntimeEnvironment.getApplication().contentResolver)
        // Each URI reads back one distinct byte, so the order of the returned files shows the
        // order of the pick.
        resolver.registerInputStream(first, ByteArrayInputStream(byteArrayOf(1)))
        resolver.registerInputStream(second, ByteArrayInputStream(byteArrayOf(2)))
        val data = Intent().apply { clipData = ClipData.newRawUri(null, first).apply { addItem(ClipData.Item(second)) } }

        val picked = shadowOf(pick(true, Activity.RESULT_OK, data))
        assertEquals(Activity.RESULT_OK, picked.resultCode)
        // Each returned URI's path is opened as a plain File holding the picked bytes 1 and 2 in
        // order, so the activity hands back local copies in the order picked.
        val uris = picked.resultIntent.getParcelableArrayListExtra<Uri>("RESULT_URI_LIST")!!
        assertEquals(listOf(1.toByte(), 2.toByte()), uris.map { File(it.path!!).readBytes().single() })

        // A single-image pick that comes back cancelled with no data makes the activity finish
        // with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick(false, Activity.RESULT_CANCELED, null)).resultCode)
    }
}
