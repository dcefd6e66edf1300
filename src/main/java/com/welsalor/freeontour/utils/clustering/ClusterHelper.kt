/*
 * Turns drawables and small inflated layouts into map marker bitmaps, and prepares the
 * IconGenerator used for cluster badges. Each renderer's init block calls setupIconGenerator once;
 * after that, makeIcon draws the cluster size over the background. Both getMarkerIconFromDrawable
 * overloads rasterise into an ARGB_8888 bitmap. The public overload hands subtype 0 to the
 * internal one and otherwise renders a labelled start or end marker view.
 */
package com.welsalor.freeontour.utils.clustering

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.welsalor.freeontour.R
import com.welsalor.freeontour.views.TextViewCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.maps.android.ui.IconGenerator

internal fun setupIconGenerator(generator: IconGenerator, icon: Int, context: Context) {
    val clusterIcon = TextView(context)

    // If the background resource cannot be resolved, the function returns early and the generator
    // is left as constructed.
    val background = ContextCompat.getDrawable(context, icon) ?: return
    // IconGenerator.setContentView looks up the child with this id to receive the text later
    // passed to makeIcon, so the id must be set before the view is handed over.
    clusterIcon.id = R.id.amu_text
    val density = 24f
    // TextView.setTextSize(float) reads this value in sp.
    clusterIcon.textSize = density
    clusterIcon.setTextColor(ContextCompat.getColor(context, R.color.accent))
    clusterIcon.gravity = Gravity.CENTER
    // Sizing the text view to the background's intrinsic size keeps the centred count over the
    // middle of the badge.
    clusterIcon.layoutParams = FrameLayout.LayoutParams(background.intrinsicWidth, background.intrinsicHeight)

    generator.setContentView(clusterIcon)
    generator.setBackground(background)
}

internal fun getMarkerIconFromDrawable(drawable: Drawable?): BitmapDescriptor {
    if (drawable == null) return BitmapDescriptorFactory.defaultMarker()

    val canvas = Canvas()
    // The drawable must report a positive intrinsic width and height, because Bitmap.createBitmap
    // rejects zero or negative sizes.
    val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
    canvas.setBitmap(bitmap)
    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    drawable.draw(canvas)
    return BitmapDescriptorFactory.fromBitmap(bitmap)
}

@SuppressLint("InflateParams")
fun getMarkerIconFromDrawable(drawable: Drawable?, whichMarker: Int?, context: Context?, isCurrentlySelected: Boolean): BitmapDescriptor {
    if (drawable == null) return BitmapDescriptorFactory.defaultMarker()
    // A value of 0 draws the bare icon. Null or any other value builds the labelled marker, where
    // 1 reads start and everything else, for example 2 or null, reads end.
    return when (whichMarker) {
        0 -> getMarkerIconFromDrawable(drawable)
        else -> {
            val layoutInflater = context?.getSystemService(Service.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val markerView = layoutInflater.inflate(R.layout.item_map_marker_start_end, null)
            markerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

            val imageIcon = markerView.findViewById<ImageView>(R.id.icon)
            imageIcon.setImageDrawable(drawable)

            val textView = markerView.findViewById<TextViewCompat>(R.id.text)
            textView.text = context!!.getText(if (whichMarker == 1) R.string.start else R.string.end)
            // Selected markers get the accent text colour and the active label background on top
            // of the label set above.
            if (isCurrentlySelected) {
                markerView.findViewById<TextViewCompat>(R.id.text).setTextColor(ContextCompat.getColor(context, R.color.accent))
                markerView.findViewById<TextViewCompat>(R.id.text).background = context.resources.getDrawable(R.drawable.background_marker_text_active, null)
            }

            // The view is measured again after the icon and text are set, so the bitmap matches
            // the final content size.
            markerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            markerView.layout(0, 0, markerView.measuredWidth, markerView.measuredHeight)
            markerView.isDrawingCacheEnabled = true
            markerView.invalidate()
            markerView.buildDrawingCache(false)

            val bitmap = Bitmap.createBitmap(markerView.measuredWidth, markerView.measuredHeight, Bitmap.Config.ARGB_8888)
            markerView.draw(Canvas(bitmap))

            return BitmapDescriptorFactory.fromBitmap(bitmap)
        }
    }
}
