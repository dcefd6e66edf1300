package com.welsalor.freeontour.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.style
import com.welsalor.freeontour.network.model.ApiFilterAmenityGroup
import com.welsalor.freeontour.network.model.ApiPitchFilterAmenities

/**
 * The pitch counterpart of CampingAmenityGroup: the location and facilities groups, each a title
 * followed by one row per amenity. Rows are enabled only for checked amenities.
 */
class PitchAmenityGroup(context: Context?, isTablet: Boolean, amenities: ApiPitchFilterAmenities) :
    LinearLayout(context) {

    private val space = resources.getDimensionPixelSize(R.dimen.space_default)
    private val checkViewParams = LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.amenityCheckViewHeight))
    private val dividerParams = LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.divider))
    private val dividerResource: Drawable = resources.getDrawable(R.color.divider, null)

    init {
        checkViewParams.topMargin = resources.getDimensionPixelOffset(R.dimen.space_small)
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        orientation = VERTICAL
        id = View.generateViewId()

        createGroup(amenities.groupLocation, !isTablet)
        createGroup(amenities.groupFacilities)
    }

    private fun createGroup(amenities: ApiFilterAmenityGroup, addDivider: Boolean = true) {
        if (amenities.amenities.isEmpty()) return

        if (addDivider) addView(createDivider())
        addView(createTitle(amenities.label))
        amenities.amenities
            .filter { it.label.isNotEmpty() }
            .sortedBy { it.label }
            .forEach { addView(createCheckView(it.checked, it.label)) }
    }

    private fun createCheckView(checked: Boolean, text: String): View {
        val view = TextView(context)
        view.id = View.generateViewId()
        view.isEnabled = checked
        view.text = text
        view.style(if (checked) R.style.Text_Amenity_Enabled else R.style.Text_Amenity_Disabled)
        view.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_amenity_check, null), null, null, null)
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

    private fun createDivider(): View {
        val view = View(context)
        view.id = View.generateViewId()
        view.background = dividerResource
        dividerParams.topMargin = space
        view.layoutParams = dividerParams
        return view
    }
}
