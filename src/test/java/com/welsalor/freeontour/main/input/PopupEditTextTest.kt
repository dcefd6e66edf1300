/*
 * Checks that focusing the comment field on a signed-in article page shows the popup editor, and
 * that the popup's done button copies its text back into the comment field.
 */
package com.welsalor.freeontour.main.input

import android.view.View
import android.widget.Button
import android.widget.EditText
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.articles.openArticle
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PopupEditTextTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun focusingTheCommentFieldOpensThePopupWhoseDoneWritesTheTextBack() {
        standIn.signIn()
        val activity = openArticle(1)
        val popup = activity.findViewById<View>(R.id.edit_add_waypoint_description_popup)
        val field = activity.findViewById<EditText>(R.id.edit_comment)
        val popupField = popup.findViewById<EditText>(R.id.popup_edit_text)

        field.requestFocus()
        // Visibility is read from the blur view's parent, the container the popup shows on focus.
        assertEquals(View.VISIBLE, (popup.findViewById<View>(R.id.blur).parent as View).visibility)
        popupField.setText("Typed in the popup")
        popup.findViewById<Button>(R.id.popup_edit_text_done).performClick()

        assertEquals("Typed in the popup", field.text.toString())
    }
}
