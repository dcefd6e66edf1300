package com.welsalor.freeontour.utils

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentActivity

import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.openUrl

import kotlin.math.roundToLong

/**
 * Returns a vertically double gradient, meaning contain alpha from max -> min -> max.<br/>
 *
 * **[colorResolved]** Main color to derive gradient alpha.
 * **[viewHeight]** Height of the view to set gradient.
 */
fun getDoubleGradientDrawable(viewHeight: Float, @ColorInt colorResolved: Int): Drawable {
    val shapeDrawable = PaintDrawable()
    shapeDrawable.shape = RectShape()
    shapeDrawable.shaderFactory = object : ShapeDrawable.ShaderFactory() {
        override fun resize(width: Int, height: Int): Shader {
            // Alphas out of 255: 72 ≈ 28%, 36 ≈ 14%, 22 ≈ 9%.
            val strongColor = ColorUtils.setAlphaComponent(colorResolved, 72)
            val middleColor = ColorUtils.setAlphaComponent(colorResolved, 36)
            val weakColor = ColorUtils.setAlphaComponent(colorResolved, 22)
            // Strongest at top and bottom, faintest at 0.5. The span is viewHeight, not the resize
            // height, so a taller drawable repeats the pattern.
            return LinearGradient(0f, 0f, 0f, viewHeight, intArrayOf(strongColor, middleColor, weakColor, middleColor, strongColor), floatArrayOf(0f, 0.3f, 0.5f, 0.7f, 1f), Shader.TileMode.REPEAT)
        }
    }
    return shapeDrawable
}

/**
 * Returns a vertically gradient.<br/>
 *
 * **[colorResolved]** Main color to derive gradient alpha.<br/>
 * **[viewHeight]** Height of the view to set gradient.
 */
fun getSingleGradientDrawable(viewHeight: Float, @ColorInt colorResolved: Int): Drawable {
    val shapeDrawable = PaintDrawable()
    shapeDrawable.shape = RectShape()
    shapeDrawable.shaderFactory = object : ShapeDrawable.ShaderFactory() {
        override fun resize(width: Int, height: Int): Shader {
            // 96/255 ≈ 38% opacity fading to fully transparent at viewHeight; REPEAT restarts the
            // fade below that.
            val strongColor = ColorUtils.setAlphaComponent(colorResolved, 96)
            val weakColor = ColorUtils.setAlphaComponent(colorResolved, 0)
            return LinearGradient(0f, 0f, 0f, viewHeight, intArrayOf(strongColor, weakColor), floatArrayOf(0f, 1f), Shader.TileMode.REPEAT)
        }
    }
    return shapeDrawable
}

/**
 * Returns a readable and formatted waypoint distance string.
 *
 * **[context]** Context for translations.<br/>
 * **[distance]** Distance in meters.
 */
fun getWaypointDistanceString(context: Context?, distance: Long?): String {
    return when {
        distance == null -> {
            ""
        } distance < 1000 -> {
            "$distance${context?.getString(R.string.hint_distance_meter)}"
        } else -> {
            // Below 1000 m the raw meters are shown; from 1000 m, rounded whole km. For example,
            // 1499 m gives 1 and 1500 m gives 2.
            val distanceInKm = (distance / 1000f).roundToLong()
            "$distanceInKm${context?.getString(R.string.hint_distance_kilometer)}"
        }
    }
}

/**
 * Returns a readable and formatted waypoint duration string.
 *
 * **[context]** Context for translations.<br/>
 * **[duration]** Duration in seconds.
 */
fun getWaypointDurationString(context: Context?, duration: Long?): String {
    return when {
        duration == null -> {
            ""
        } duration < 3600 -> {
            // Rounded to the nearest minute: 89 s gives 1, 90 s gives 2.
            val durationInMinutes = (duration / 60f).roundToLong()
            "$durationInMinutes${context?.getString(R.string.hint_duration_minute)}"
        } else -> {
            // Hours use integer division and minutes are the rounded remainder. 5400 s gives 1 h
            // 30 min; 3629 s gives 29/60 ≈ 0.48, which rounds to 0.
            val minutes = (duration % 3600) / 60f
            val minutesRounded = minutes.roundToLong()
            val hoursFormatted = "${duration / 3600}${context?.getString(R.string.hint_duration_hour)}"
            // When the remaining minutes round to 0, only the hour part is returned, e.g. 3629 s
            // shows just the hours.
            if (minutesRounded != 0L) {
                "$hoursFormatted $minutesRounded${context?.getString(R.string.hint_duration_minute)}"
            } else {
                hoursFormatted
            }
        }
    }
}

/**
 * Makes links of some text clickable in a textView.
 */
fun setGdprClickableLinks(activity: FragmentActivity, textView: TextView) {
    // Spans are applied to this copy, then assigned back to the TextView at the end.
    val spanTxt = SpannableString(textView.text)

    // The text color of the links; each range gets its own span instance.
    val colorKeyword = ResourcesCompat.getColor(activity.resources, R.color.accent, null)
    // Link 1
    val clickSpan1: ClickableSpan = object : ClickableSpan() {
        override fun onClick(view: View) {
            val url = activity.resources.getString(R.string.link_impressum_terms)
            activity.openUrl(url)
        }

        override fun updateDrawState(ds: TextPaint) { // override updateDrawState
            super.updateDrawState(ds)
            ds.isUnderlineText = false // set to false to remove underline
        }
    }

    // Link 2
    val clickSpan2: ClickableSpan = object : ClickableSpan() {
        override fun onClick(view: View) {
            val url = activity.resources.getString(R.string.link_impressum_privacy)
            activity.openUrl(url)
        }

        override fun updateDrawState(ds: TextPaint) { // override updateDrawState
            super.updateDrawState(ds)
            ds.isUnderlineText = false // set to false to remove underline
        }
    }

    // Defining where to put spans and links.
    val startLink1 = textView.text.toString().indexOf("FREEONTOUR-Nutzungsbedingungen")
    // indexOf finds only the first occurrence and returns -1 when the phrase is missing. The
    // finish values are used only behind the >= 0 guards below.
    val finishLink1 = startLink1 + "FREEONTOUR-Nutzungsbedingungen".length
    val startLink2 = textView.text.toString().indexOf("FREEONTOUR Datenschutzerkl\u00e4rung")
    val finishLink2 = startLink2 + "FREEONTOUR Datenschutzerkl\u00e4rung".length
    val startLink3 = textView.text.toString().indexOf("FREEONTOUR-gebruiksvoorwaarden")
    val finishLink3 = startLink3 + "FREEONTOUR-gebruiksvoorwaarden".length
    val startLink4 = textView.text.toString().indexOf("FREEONTOUR-privacybeleid")
    val finishLink4 = startLink4 + "FREEONTOUR-privacybeleid".length

    // 1
    if (startLink1 >= 0) {
        // SpannableString text cannot change, so the INCLUSIVE flags never make the span grow.
        spanTxt.setSpan(clickSpan1, startLink1, finishLink1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }
    // 2
    if (startLink2 >= 0) {
        spanTxt.setSpan(clickSpan2, startLink2, finishLink2, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }
    // 3
    if (startLink3 >= 0) {
        spanTxt.setSpan(clickSpan1, startLink3, finishLink3, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }
    // 4
    if (startLink4 >= 0) {
        spanTxt.setSpan(clickSpan2, startLink4, finishLink4, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }

    // 1
    if (startLink1 >= 0) {
        // A new ForegroundColorSpan per range, because one span object covers only one range in a
        // Spannable.
        spanTxt.setSpan(ForegroundColorSpan(colorKeyword), startLink1, finishLink1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }
    // 2
    if (startLink2 >= 0) {
        spanTxt.setSpan(ForegroundColorSpan(colorKeyword), startLink2, finishLink2, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }
    // 3
    if (startLink3 >= 0) {
        spanTxt.setSpan(ForegroundColorSpan(colorKeyword), startLink3, finishLink3, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }
    // 4
    if (startLink4 >= 0) {
        spanTxt.setSpan(ForegroundColorSpan(colorKeyword), startLink4, finishLink4, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }

    // Setting TextView
    textView.text = spanTxt
    // Without LinkMovementMethod, taps never reach ClickableSpan.onClick.
    textView.movementMethod = LinkMovementMethod.getInstance()
    // Stops the tapped link from being shaded with the default highlight.
    textView.highlightColor = Color.TRANSPARENT
}


/**
 * Makes links of some text clickable in a textView.
 * Each [text1].. is linked to the matching [url1]..
 */
fun setGdprClickableLinks(
        activity: FragmentActivity,
        textView: TextView,
        text1: String?,
        url1: String?,
        text2: String?,
        url2: String?,
        text3: String?,
        url3: String?,
        text4: String?,
        url4: String?
) {
    // Spans go on this copy, which replaces the TextView text at the end. Null terms are skipped
    // entirely.
    val spanTxt = SpannableString(textView.text)

    // The text color of the span/link; each range gets its own span instance.
    val colorKeyword = ResourcesCompat.getColor(activity.resources, R.color.accent, null)

    // Term 1
    if (text1 != null) {
        // Link 1
        val clickSpan1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                // A null URL still leaves the term styled as a link, but a tap does nothing.
                if (url1 != null) {
                    activity.openUrl(url1)
                }
            }

            override fun updateDrawState(ds: TextPaint) { // override updateDrawState
                super.updateDrawState(ds)
                ds.isUnderlineText = false // set to false to remove underline
            }
        }
        // Defining where to put spans and links.
        val startLink1 = textView.text.toString().indexOf(text1)
        // If text1 is absent, the start is -1 and the guards skip it. An empty text1 is found at 0
        // and yields a zero-length span.
        val finishLink1 = startLink1 + text1.length
        // 1
        if (startLink1 >= 0) {
            // Each term has its own ClickableSpan, so all four ranges can be clickable at once.
            spanTxt.setSpan(clickSpan1, startLink1, finishLink1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        // 1
        if (startLink1 >= 0) {
            spanTxt.setSpan(ForegroundColorSpan(colorKeyword), startLink1, finishLink1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }
    // Term 2
    if (text2 != null) {
        // Link 2
        val clickSpan2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                if (url2 != null) {
                    activity.openUrl(url2)
                }
            }

            override fun updateDrawState(ds: TextPaint) { // override updateDrawState
                super.updateDrawState(ds)
                ds.isUnderlineText = false // set to false to remove underline
            }
        }
        // Defining where to put spans and links.
        val startLink2 = textView.text.toString().indexOf(text2)
        val finishLink2 = startLink2 + text2.length
        // 2
        if (startLink2 >= 0) {
            spanTxt.setSpan(clickSpan2, startLink2, finishLink2, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        // 2
        if (startLink2 >= 0) {
            spanTxt.setSpan(ForegroundColorSpan(colorKeyword), startLink2, finishLink2, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }
    // Term 3
    if (text3 != null) {
        // Link 3
        val clickSpan3: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                if (url3 != null) {
                    activity.openUrl(url3)
                }
            }

            override fun updateDrawState(ds: TextPaint) { // override updateDrawState
                super.updateDrawState(ds)
                ds.isUnderlineText = false // set to false to remove underline
            }
        }
        // Defining where to put spans and links.
        val startLink3 = textView.text.toString().indexOf(text3)
        val finishLink3 = startLink3 + text3.length
        // 3
        if (startLink3 >= 0) {
            spanTxt.setSpan(clickSpan3, startLink3, finishLink3, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        // 3
        if (startLink3 >= 0) {
            spanTxt.setSpan(ForegroundColorSpan(colorKeyword), startLink3, finishLink3, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }
    // Term 4
    if (text4 != null) {
        // Link 4
        val clickSpan4: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                if (url4 != null) {
                    activity.openUrl(url4)
                }
            }

            override fun updateDrawState(ds: TextPaint) { // override updateDrawState
                super.updateDrawState(ds)
                ds.isUnderlineText = false // set to false to remove underline
            }
        }
        // Defining where to put spans and links.
        val startLink4 = textView.text.toString().indexOf(text4)
        val finishLink4 = startLink4 + text4.length
        // 4
        if (startLink4 >= 0) {
            spanTxt.setSpan(clickSpan4, startLink4, finishLink4, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        // 4
        if (startLink4 >= 0) {
            spanTxt.setSpan(ForegroundColorSpan(colorKeyword), startLink4, finishLink4, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }

    // Setting TextView
    textView.text = spanTxt
    // Needed so ClickableSpan.onClick receives taps.
    textView.movementMethod = LinkMovementMethod.getInstance()
    // Keeps the tapped link from being shaded.
    textView.highlightColor = Color.TRANSPARENT
}
