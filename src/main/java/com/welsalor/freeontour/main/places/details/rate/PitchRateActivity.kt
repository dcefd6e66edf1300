/*
 * Screen where the user rates a camping pitch with a review, a stay date and four star ratings,
 * handing them to the injected presenter. Taps on the date and details controls go to the
 * presenter, which calls back into showDatePicker and toggleDetails. The toolbar action validates
 * locally and posts only when all three checks pass: the review is filled, the overall rating is
 * at least 1 and a date was picked. Presenter callbacks report the outcome: field errors, a
 * generic rating error, a retry snackbar, or a broadcast of the new rating followed by finish.
 */
package com.welsalor.freeontour.main.places.details.rate

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.rotateArrow
import com.welsalor.freeontour.extensions.setupToolbar
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.snack
import com.welsalor.freeontour.network.model.ApiPitchRating
import com.welsalor.freeontour.views.TextViewCompat
import com.google.android.material.snackbar.Snackbar
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.koin.android.ext.android.inject

class PitchRateActivity : BaseActivity(), PitchRateMvp.View {

  override val presenter by inject<PitchRateMvp.Presenter>()
  private var selectedDate: Date? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_pitch_rate)
    setupToolbar(homeAsUp = true)
    intent?.let {
      // A missing extra yields -1, which is passed to the presenter unchanged.
      val id = it.getLongExtra("bundle_camping_pitch_id", -1)
      presenter.setCampingId(id)
    }
    findViewById<TextViewCompat?>(R.id.text_pitch_rate_date)?.setOnClickListener { presenter.onSelectDateClick() }
    findViewById<TextViewCompat?>(R.id.text_pitch_rate_details_toggle)?.setOnClickListener { presenter.onDetailsToggleClick() }
    findViewById<ImageView?>(R.id.image_pitch_rate_details_toggle)?.setOnClickListener { presenter.onDetailsToggleClick() }

    presenter.onAttach(this)
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.menu_review, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    when (item?.itemId) {
      R.id.action_camping_rate -> {
        validateAndPostReview()
      }
    }

    // The rate action does not consume the event; the superclass result is returned for every
    // item.
    return super.onOptionsItemSelected(item)
  }

  override fun exit() {
    finish()
  }

  override fun updateNewRating(rating: ApiPitchRating) {
    broadcast("action_update_review") {
      putExtra("bundle_review", rating)
    }
  }

  override fun onRateError() {
    snack(R.string.error_review)
  }

  private fun validateAndPostReview() {
    if (!validate()) {
      return
    }

    val review = findViewById<EditText?>(R.id.edit_pitch_rate)?.text.toString()
    // validate has already rejected a null selectedDate, so the current-date fallback only
    // satisfies the non-null type.
    val date = selectedDate ?: Date()
    val rateOverall = findViewById<RatingBar?>(R.id.ratebar_pitch_rate_overall)?.rating ?: 0f
    val rateGround = findViewById<RatingBar?>(R.id.ratebar_pitch_rate_ground)?.rating ?: 0f
    val rateFacilities = findViewById<RatingBar?>(R.id.ratebar_pitch_rate_facilities)?.rating ?: 0f
    val rateRecreation = findViewById<RatingBar?>(R.id.ratebar_pitch_rate_recreation)?.rating ?: 0f

    presenter.postRatings(
        review,
        date,
        rateOverall,
        rateGround,
        rateFacilities,
        rateRecreation
    )
  }

  private fun validate(): Boolean {
    // Every check runs even after one fails, so all missing fields are flagged in one pass.
    var isValid = true
    val reviewText = findViewById<EditText?>(R.id.edit_pitch_rate)
    if (reviewText?.text.isNullOrEmpty()) {
      isValid = false
      onReviewError()
    }

    val rateOverall = findViewById<RatingBar>(R.id.ratebar_pitch_rate_overall).rating
    if (rateOverall < 1f) {
      isValid = false
      onRateOverallError()
    } else if (!reviewText?.text.isNullOrEmpty()) {
      findViewById<EditText?>(R.id.edit_pitch_rate)?.error = null
    }

    if (selectedDate == null) {
      isValid = false
      onStayDateError()
    }

    return isValid
  }

  override fun showDatePicker() {
    val calendar = Calendar.getInstance()
    // The picker opens on today; the chosen date keeps the current time of day because only year,
    // month and day are overwritten on a fresh Calendar.
    val dialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, month, day ->
      val cal = Calendar.getInstance()
      cal.set(Calendar.YEAR, year)
      // DatePickerDialog months are zero-based like Calendar.MONTH, so the value is stored without
      // adjustment.
      cal.set(Calendar.MONTH, month)
      cal.set(Calendar.DAY_OF_MONTH, day)
      selectedDate = cal.time
      updateStayDate()
    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
    // Days after today cannot be picked.
    dialog.datePicker.maxDate = System.currentTimeMillis()
    dialog.show()
  }

  override fun onRateOverallError(message: String) {
    // An empty message falls back to the local string resource; the review and stay-date errors
    // follow the same rule.
    if (message.isEmpty())
      snack(R.string.message_rate_overall_error)
    else
      snack(message)
  }

  override fun onReviewError(message: String) {
    findViewById<EditText?>(R.id.edit_pitch_rate)?.error = if (message.isEmpty()) getString(R.string.message_rate_review_error) else message
  }

  override fun onStayDateError(message: String) {
    if (message.isEmpty())
      snack(R.string.message_stay_date_error)
    else
      snack(message)
  }

  private fun updateStayDate() {
    // Formats with the default locale's date style.
    val date = SimpleDateFormat.getDateInstance().format(selectedDate)
    findViewById<TextViewCompat?>(R.id.text_pitch_rate_date)?.text = date
  }

  override fun toggleDetails(shown: Boolean) {
    findViewById<ConstraintLayout?>(R.id.container_pitch_rate_details)?.show(shown)
    findViewById<ImageView>(R.id.image_pitch_rate_details_toggle).rotateArrow(shown)
  }

  override fun onNetworkError() {
    findViewById<View?>(android.R.id.content)?.let {
      // Stays until dismissed; retry reruns validation and rereads the fields, so edits made
      // meanwhile are sent.
      Snackbar.make(it, R.string.error_no_internet, Snackbar.LENGTH_INDEFINITE)
          .setAction(R.string.button_retry) {
            validateAndPostReview()
          }.show()
    }
  }
}
