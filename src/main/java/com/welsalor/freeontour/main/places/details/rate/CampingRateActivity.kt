/*
 * Screen where a user writes a text review of a camping place, picks a stay date and sets star
 * ratings, then submits them. onCreate reads the camping id from the intent, wires the date field
 * and both details toggles to the presenter, and then attaches itself as the presenter's view. The
 * presenter answers through the View callbacks: it opens the date picker, shows or hides the
 * details block, reports errors and hands over the new rating. Submitting starts from the menu
 * action, where validate must pass before the review, date and every rating bar value go to
 * postRatings. The chosen date is kept in selectedDate, which only the picker callback sets.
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
import com.welsalor.freeontour.network.model.ApiCampingRating
import com.welsalor.freeontour.views.TextViewCompat
import com.google.android.material.snackbar.Snackbar
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.koin.android.ext.android.inject

class CampingRateActivity : BaseActivity(), CampingRateMvp.View {

    override val presenter: CampingRateMvp.Presenter by inject()
    /**
     * Stays null until a date is picked. validate refuses to post while it is null, so the Date()
     * fallback in validateAndPostReview is not reached after validation passes.
     */
    private var selectedDate: Date? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camping_rate)
        setupToolbar(homeAsUp = true)

        intent?.let {
            // If the extra is missing, -1 is still passed on to the presenter.
            val campingId = it.getLongExtra("bundle_camping_pitch_id", -1)
            presenter.setCampingId(campingId)
        }

        findViewById<TextViewCompat>(R.id.text_camping_rate_date)?.let { dateText ->
            dateText.setOnClickListener {
                presenter.onSelectDateClick()
            }
        }

        findViewById<TextViewCompat>(R.id.text_camping_rate_details_toggle)?.let {
            it.setOnClickListener {
                presenter.onDetailsToggleClick()
            }
        }

        findViewById<ImageView>(R.id.image_camping_rate_details_toggle)?.let {
            it.setOnClickListener {
                presenter.onDetailsToggleClick()
            }
        }


        // onAttach runs after setCampingId and after the listeners are wired, so the id is already
        // known when the presenter attaches.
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
            else -> {
            }
        }
        // The superclass result is returned even after a post, so other items still reach the base
        // handling.
        return super.onOptionsItemSelected(item);
    }

    override fun exit() {
        finish()
    }

    override fun updateNewRating(rating: ApiCampingRating) {
        // ApiCampingRating has to be Parcelable or Serializable for this putExtra overload to
        // accept it.
        broadcast("action_update_review") {
            putExtra("bundle_review", rating)
        }
    }

    override fun onRateError() {
        snack(R.string.error_review)
    }

    /**
     * Used by both the menu action and the network retry button, so a retry reads the current
     * field values again and repeats validation.
     */
    private fun validateAndPostReview() {
        if (!validate()) {
            return
        }

        // A rating bar that is not in the layout contributes 0f instead of failing.
        presenter.postRatings(
            findViewById<EditText>(R.id.edit_camping_rate)?.text.toString(),
            selectedDate ?: Date(),
            findViewById<RatingBar>(R.id.ratebar_camping_rate_overall)?.rating ?: 0f,
            findViewById<RatingBar>(R.id.ratebar_camping_rate_location)?.rating ?: 0f,
            findViewById<RatingBar>(R.id.ratebar_camping_rate_sanitary)?.rating ?: 0f,
            findViewById<RatingBar>(R.id.ratebar_camping_rate_catering)?.rating ?: 0f,
            findViewById<RatingBar>(R.id.ratebar_camping_rate_calmness)?.rating ?: 0f,
            findViewById<RatingBar>(R.id.ratebar_camping_rate_leisure)?.rating ?: 0f,
            findViewById<RatingBar>(R.id.ratebar_camping_rate_kidfriendly)?.rating ?: 0f,
            findViewById<RatingBar>(R.id.ratebar_camping_rate_kidfriendly6)?.rating ?: 0f,
            findViewById<RatingBar>(R.id.ratebar_camping_rate_kidfriendly18)?.rating ?: 0f,
            findViewById<RatingBar>(R.id.ratebar_camping_rate_youthfriendly)?.rating ?: 0f,
            findViewById<RatingBar>(R.id.ratebar_camping_rate_seniorfriendly)?.rating ?: 0f,
            findViewById<RatingBar>(R.id.ratebar_camping_rate_infrastructure)?.rating ?: 0f,
            findViewById<RatingBar>(R.id.ratebar_camping_rate_pricequality)?.rating ?: 0f
        )
    }

    /**
     * Every check runs rather than stopping at the first failure, so each missing input reports
     * its own error in one pass.
     */
    private fun validate(): Boolean {
        var isValid = true
        if (findViewById<EditText>(R.id.edit_camping_rate)?.text.isNullOrEmpty()) {
            onReviewError()
            isValid = false
        } else {
            // Clears an earlier field error once the review has text.
            findViewById<EditText>(R.id.edit_camping_rate)?.error = null
        }

        // Anything under one star counts as unrated. For example, 0.5 fails and 1.0 passes.
        if (findViewById<RatingBar>(R.id.ratebar_camping_rate_overall).rating < 1f) {
            onRateOverallError()
            isValid = false
        }


        if (selectedDate == null) {
            onStayDateError()
            isValid = false
        }

        return isValid
    }

    override fun showDatePicker() {
        // The picker opens on today's date.
        val calendar = Calendar.getInstance()

        val dialog = DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { _, year, month, day ->
                val tempCalendar = Calendar.getInstance()
                tempCalendar.set(Calendar.YEAR, year)
                // Calendar.MONTH and the picker's month are both zero-based, so no adjustment is
                // needed. Because only year, month and day are set, the time of day stays at the
                // current time.
                tempCalendar.set(Calendar.MONTH, month)
                tempCalendar.set(Calendar.DAY_OF_MONTH, day)
                selectedDate = tempCalendar.time

                updateStayDate()
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )

        // Blocks picking a date later than now.
        dialog.datePicker.maxDate = System.currentTimeMillis()
        dialog.show()
    }

    /**
     * An empty message is the interface default and is what validate passes, so the resource text
     * is shown. Only a non-empty message from the presenter replaces it.
     */
    override fun onRateOverallError(message: String) {
        if (message.isEmpty()) {
            snack(R.string.message_rate_overall_error)
        } else {
            snack(message)
        }
    }

    override fun onReviewError(message: String) {
        findViewById<EditText>(R.id.edit_camping_rate)?.apply {
            error = if (message.isEmpty()) {
                getString(R.string.message_rate_review_error)
            } else {
                message
            }
        }
    }

    override fun onStayDateError(message: String) {
        if (message.isEmpty()) {
            snack(R.string.message_stay_date_error)
        } else {
            snack(message)
        }
    }

    private fun updateStayDate() {
        // Uses the default locale's default date style.
        val dateStr = SimpleDateFormat.getDateInstance().format(selectedDate)
        findViewById<TextViewCompat>(R.id.text_camping_rate_date)?.text = dateStr
    }

    /**
     * The presenter passes the new state, and the container and the arrow both follow the same
     * flag so they stay in step.
     */
    override fun toggleDetails(shown: Boolean) {
        findViewById<ConstraintLayout>(R.id.container_camping_rate_details)?.let { container ->
            container.show(shown)
        }

        findViewById<ImageView>(R.id.image_camping_rate_details_toggle)
            .rotateArrow(shown)
    }

    override fun onNetworkError() {
        findViewById<View>(android.R.id.content)?.let {
            // LENGTH_INDEFINITE keeps the bar up until it is dismissed or Retry is tapped.
            Snackbar
                .make(it, R.string.error_no_internet, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.button_retry) {
                    validateAndPostReview()
                }.show()
        }
    }
}
