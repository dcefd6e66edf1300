/*
 * Builds a vertical list of amenity rows from camping filter data. CampingAmenityGroup passes
 * seven groups in fixed order to createGroup, which adds an optional divider, a section title,
 * then one row per amenity sorted by label. Checked amenities become enabled rows with the enabled
 * style, unchecked ones disabled rows. Titles and check rows share one LayoutParams instance, and
 * all dividers share one drawable.
 */
package com.welsalor.freeontour.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.style
import com.welsalor.freeontour.network.model.ApiCampingFilterAmenities
import com.welsalor.freeontour.network.model.ApiFilterAmenityField
import com.welsalor.freeontour.network.model.ApiFilterAmenityGroup

/**
 * isTablet only decides whether the first group gets a divider.
 */
class CampingAmenityGroup(context: Context?, isTablet: Boolean, private val amenities: ApiCampingFilterAmenities) :
    AmenityGroup(context) {

    private val isTablet: Boolean
    val constraint = ConstraintSet()

    /*** Constructor */
    init {
        this.isTablet = isTablet

        // No divider above the first group on phones; on tablets it gets one like every later
        // group.
        createGroup(amenities.groupLocationFacility, !isTablet)
        createGroup(amenities.groupPitchInformation)
        createGroup(amenities.groupRecreation)
        createGroup(amenities.groupKids)
        createGroup(amenities.groupPetsAnimals)
        createGroup(amenities.groupCampsiteProducts)
        createGroup(amenities.groupDistanceNearby)
    }
}

/**
 * The rows both amenity groups are built of: a divider and a title per group, then one check row
 * per amenity.
 */
abstract class AmenityGroup(context: Context?) : LinearLayout(context) {

    private val space = resources.getDimensionPixelSize(R.dimen.space_default)
    private val dividerHeight = resources.getDimensionPixelSize(R.dimen.divider)
    private val amenityCheckViewHeight = resources.getDimensionPixelSize(R.dimen.amenityCheckViewHeight)
    private val amenitySubTextHeight = resources.getDimensionPixelSize(R.dimen.amenitySubTextHeight)
    /**
     * One instance shared by every check row and title, so any change to it applies to all of
     * them.
     */
    private val checkViewParams = LayoutParams(LayoutParams.MATCH_PARENT, amenityCheckViewHeight)
    private val subTextParams = LayoutParams(LayoutParams.MATCH_PARENT, amenitySubTextHeight)
    private val dividerParams = LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight)
    private val dividerResource: Drawable = resources.getDrawable(R.color.divider, null)

    init {
        // Sets the top margin on the shared params, so every title and check row gets it.
        checkViewParams.topMargin = resources.getDimensionPixelOffset(R.dimen.space_small)
        // Fills the width and wraps its rows in height when placed in a ConstraintLayout.
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        orientation = VERTICAL
        // A fresh generated id per instance, so two groups never share one.
        id = View.generateViewId()
    }

    /*** Private fun */
    protected fun createGroup(amenities: ApiFilterAmenityGroup, addDivider: Boolean = true) {
        // A null or empty list adds nothing at all, not even a divider or title.
        val amenityList = amenities.amenities ?: return
        if (amenityList.isEmpty())
            return

        if (addDivider) addView(createDivider())
        addView(createTitle(amenities.label))
        // Labels are filtered after the title is added, so a group whose labels are all empty
        // shows only a divider and title. Sorting compares strings by character code, e.g. "pool",
        // "Bar", "Wifi" become "Bar", "Wifi", "pool".
        val sortedList = amenityList
            .filter { it.label.isNotEmpty() }
            .sortedBy { it.label }

        for (amenity in sortedList) {
            addView(createCheckView(amenity.checked, amenity.label))
        }
    }

    private fun createCheckView(checked: Boolean, text: String): View {
        val view = TextView(context)
        view.id = View.generateViewId()
        // Enabled state mirrors checked and then picks the style below.
        view.isEnabled = checked
        view.text = text
        view.style(if(view.isEnabled) R.style.Text_Amenity_Enabled else R.style.Text_Amenity_Disabled)
        view.setCompoundDrawablesWithIntrinsicBounds(
            resources.getDrawable(R.drawable.ic_amenity_check, null),
            null,
            null,
            null
        )
        // Half the default space by integer division, e.g. 16 px gives 8, and 15 px gives 7.
        view.compoundDrawablePadding = space.div(2)
        view.layoutParams = checkViewParams
        view.gravity = Gravity.CENTER_VERTICAL
        return view
    }

    private fun createTitle(text: String): View {
        val view = TextView(context)
        view.text = text
        view.layoutParams = checkViewParams
        view.gravity = Gravity.CENTER_VERTICAL
        view.style(R.style.Text_Section)
        return view
    }

    private fun createSubText(text: String): View {
        val view = TextView(context)
        view.text = text
        // Writes to the shared subTextParams, a start margin of twice the subtext height, e.g. 20
        // px gives 40.
        subTextParams.marginStart = amenitySubTextHeight.times(2)
        view.layoutParams = subTextParams
        view.gravity = Gravity.CENTER_VERTICAL
        view.style(R.style.Text_SectionNoConstraint)
        return view
    }

    private fun createDivider(): View {
        val view = View(context)
        view.id = View.generateViewId()
        view.background = dividerResource
        // Writes to the shared dividerParams, so every divider gets the same top margin.
        dividerParams.topMargin = space
        view.layoutParams = dividerParams
        return view
    }
}
