/*
 * Runs the comment flow on article 1's page: post, reply and delete, each confirmed by reading the
 * server's comment list with the signed-in token. serverComments returns top-level comments, with
 * replies nested in each one's comments array. row finds the attached comment view with a given
 * text. Each step waits for the list to show the expected rows before tapping, since rows are
 * found only among the views currently attached.
 */
package com.welsalor.freeontour.main.comments

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.articles.call
import com.welsalor.freeontour.main.articles.openArticle
import com.welsalor.freeontour.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CommentsTest {
    @get:Rule
    val standIn = StandInRule()

    private fun serverComments(token: String) =
        standIn.call("GET", "api/comments?commentable_type=Article&commentable_id=1", token = token).getAsJsonArray("comments").map { it.asJsonObject }

    /**
     * Only attached children are searched, so a comment not yet loaded or scrolled out is not
     * found, and first throws NoSuchElementException.
     */
    private fun RecyclerView.row(text: String): View = (0 until childCount).map { getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.text_comment_content).text.toString() == text }

    @Test
    fun aCommentPostedRepliedToAndDeletedIsSeenOnTheServer() {
        val token = standIn.signIn()
        val activity = openArticle(1)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_comments)
        val field = activity.findViewById<EditText>(R.id.edit_comment)
        val send = activity.findViewById<ImageView>(R.id.image_comment_send)
        // The text of the first comment already on the server; its row is the one replied to and
        // checked later.
        val first = serverComments(token).first().get("content").asString
        waitUntil(30_000) { list.childCount > 0 }

        field.setText("Posted from the app")
        send.performClick()
        waitUntil(30_000) { serverComments(token).any { it.get("content").asString == "Posted from the app" } }

        // isShown is true only when the row and every ancestor are visible, so the row is ready to
        // take a tap.
        waitUntil(30_000) { list.childCount > 0 && list.row(first).isShown }
        // Tapping this button on a comment's row makes the next send a reply to that comment, as
        // the nested check below shows.
        list.row(first).findViewById<ImageView>(R.id.button_share).performClick()
        field.setText("A reply")
        send.performClick()
        // The reply must appear in the nested list of exactly that comment; single throws if no
        // top-level comment, or more than one, has that text.
        waitUntil(30_000) {
            serverComments(token).single { it.get("content").asString == first }
                .getAsJsonArray("comments").any { it.asJsonObject.get("content").asString == "A reply" }
        }

        // the list has reloaded once the reply shows (a delete tapped while it reloads finds no comment to delete)
        waitUntil(30_000) { listOf("Posted from the app", "A reply").all { text -> (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.text_comment_content).text.toString() == text } } }
        list.row("Posted from the app").findViewById<ImageView>(R.id.button_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil(30_000) { serverComments(token).none { it.get("content").asString == "Posted from the app" } }
        assertEquals(View.GONE, list.row(first).findViewById<ImageView>(R.id.button_delete).visibility)
    }
}
