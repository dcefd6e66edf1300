/*
 * Declares the formatting contract that turns dates, distances, article HTML, route images and
 * member card numbers into display values, and a private default stylesheet for article pages.
 * FormatterImpl in this package implements it, and most of its methods answer a null input with an
 * empty string or a null URL. The stylesheet declares the Circular font family at weights 400,
 * 500, 700 and 900, in normal and italic. It also sets base text, heading, link and button styles,
 * with layout rules that switch at widths of 768px and 1024px.
 */
package com.welsalor.freeontour.system

import com.bumptech.glide.load.model.GlideUrl
import com.welsalor.freeontour.network.model.ApiRoute
import com.welsalor.freeontour.network.model.ApiSearchRoute
import java.util.Date

/**
 * FormatterImpl implements this with an Android Context, which it uses only for the day-month-year
 * format.
 */
interface Formatter {
    /**
     * Returns an abbreviated span from the current clock, with the minute as the finest unit; a
     * null date gives an empty string.
     */
    fun getRelativeDate(date: Date?): String

    /**
     * Phrases the time from now in words through PrettyTime in the default locale; the
     * implementation passes the date to PrettyTime without a null check of its own.
     */
    fun getAgo(date: Date?): String

    /**
     * Gives the full month name followed by the four-digit year, in the locale that was the
     * default when the implementation was built; null gives an empty string.
     */
    fun getMonthYear(date: Date?): String

    /**
     * Gives a date-only string in the device's locale format through Android DateUtils; null gives
     * an empty string.
     */
    fun getDayMonthYear(date: Date?): String

    /**
     * Wraps the fragment in a full page whose head holds the stylesheet and a device-width
     * viewport. Overrides in Kotlin inherit default arguments, so every call that omits css gets
     * the stylesheet below. The content goes inside body as given, so it should be body markup
     * only. The font URLs are root-relative and resolve against the page's base URL.
     */
    fun getArticleContent(css: String = GOTTOUR_STYLE, content: String): String

    /**
     * Converts meters to kilometers with two decimals and a km suffix: 1500 gives 1.50 km. The
     * format uses the default locale, so the separator may be a comma. Null gives an empty string.
     */
    fun getDistanceInKm(distanceInMeters: Long?): String

    /**
     * Picks the large photo URL when present, even if staticMap is false. Otherwise it returns
     * null when staticMap is false. Otherwise it wraps the route's map string in
     * StaticMapGlideUrl, and failing that it requests a 549 by 250 static map from the server by
     * route id. The ApiRoute overload follows the same order. getRouteUrlWithoutCaching adds a
     * timestamp to the map URLs, so each call yields a new Glide cache key.
     */
    fun getRouteUrl(route: ApiSearchRoute, staticMap: Boolean): GlideUrl?

    fun getRouteUrl(route: ApiRoute, staticMap: Boolean): GlideUrl?

    fun getRouteUrlWithoutCaching(route: ApiSearchRoute, staticMap: Boolean): GlideUrl?

    fun getMembercard(cardnumber: Long?): String
}

// Default stylesheet for article content
private const val GOTTOUR_STYLE = """
@font-face {
  font-family: Circular;
  src: url("/fonts/lineto-circular-mediumitalic.woff") format("woff"), url("/fonts/lineto-circular-mediumitalic.ttf") format("truetype");
  font-weight: 500;
  font-style: italic
}

@font-face {
  font-family: Circular;
  src: url("/fonts/lineto-circular-bold.woff") format("woff"), url("/fonts/lineto-circular-bold.ttf") format("truetype");
  font-weight: 700;
  font-style: normal
}

@font-face {
  font-family: Circular;
  src: url("/fonts/lineto-circular-black.woff") format("woff"), url("/fonts/lineto-circular-black.ttf") format("truetype");
  font-weight: 900;
  font-style: normal
}

@font-face {
  font-family: Circular;
  src: url("/fonts/lineto-circular-bolditalic.woff") format("woff"), url("/fonts/lineto-circular-bolditalic.ttf") format("truetype");
  font-weight: 700;
  font-style: italic
}

@font-face {
  font-family: Circular;
  src: url("/fonts/lineto-circular-book.woff") format("woff"), url("/fonts/lineto-circular-book.ttf") format("truetype");
  font-weight: 400;
  font-style: normal
}

@font-face {
  font-family: Circular;
  src: url("/fonts/lineto-circular-medium.woff") format("woff"), url("/fonts/lineto-circular-medium.ttf") format("truetype");
  font-weight: 500;
  font-style: normal
}

@font-face {
  font-family: Circular;
  src: url("/fonts/lineto-circular-blackitalic.woff") format("woff"), url("/fonts/lineto-circular-blackitalic.ttf") format("truetype");
  font-weight: 900;
  font-style: italic
}

@font-face {
  font-family: Circular;
  src: url("/fonts/lineto-circular-bookitalic.woff") format("woff"), url("/fonts/lineto-circular-bookitalic.ttf") format("truetype");
  font-weight: 400;
  font-style: italic
}

body {
  font-family: Circular, Helvetica Neue, Helvetica, Arial, sans-serif;
  font-size: 16px;
  line-height: 1.56;
  color: #404048;
  background-color: #fff;
  -webkit-font-smoothing: antialiased;
  padding: 0 15px
}

h3 {
  font-size: 23px
}

h4 {
  font-size: 20px
}

h1, h2, h3, h4, h5, h6 {
  font-family: Circular, Helvetica Neue, Helvetica, Arial, sans-serif;
  font-weight: 700
}

.section-content h3 {
  font-size: 20px;
  line-height: 1.4;
  margin-bottom: 17px
}

img {
  width: 100%
}

a {
  color: #3dafcc;
  text-decoration: underline
}

@media (min-device-width:768px) and (max-device-width:1024px) {
  body {
    padding: 0 20px;
    font-size: 19px
  }
  h3 {
    font-size: 35px;
    margin-bottom: 25px
  }
  h4 {
    font-size: 30px;
    margin-bottom: 10px
  }
}

p {
  letter-spacing: .04em;
  margin-bottom: 30px
}

p+p {
  margin-top: -10px
}

p img {
  width: 100%
}

.add-block-holder {
  display: -webkit-box;
  display: -ms-flexbox;
  display: flex;
  -webkit-box-orient: vertical;
  -webkit-box-direction: normal;
  -ms-flex-direction: column;
  flex-direction: column
}

@media (min-width:768px) {
  .add-block-holder {
    -webkit-box-orient: horizontal;
    -webkit-box-direction: normal;
    -ms-flex-direction: row;
    flex-direction: row
  }
}

@media (min-width:768px) {
  .add-block-holder .lightbox-holder {
    padding-top: 4px;
    margin-right: 30px
  }
}

.add-block-holder .img-holder {
  position: relative
}

@media (max-width:767px) {
  .add-block-holder .img-holder img {
    max-width: 100%
  }
}

.add-block-holder .img-holder .link-zoom {
  position: absolute;
  bottom: 12px;
  right: 12px
}

@media (min-width:768px) {
  .add-block-holder .img-holder .link-zoom {
    right: 20px;
    bottom: 20px
  }
}

.gray-section {
  background: #ececec
}

.add-block {
  font-size: 16px;
  line-height: 1.375;
  padding: 2px 15px 22px;
  margin: 0 0 30px
}

.help-text {
  color: #868689;
  font-size: 14px
}

.btn {
  text-decoration: none;
  border-width: 2px;
  border-radius: 3px;
  font-size: 16px;
  line-height: 24px;
  vertical-align: top;
  margin: 0 0 10px;
  outline: none;
  padding: 6px 26px 6px 22px;
  font-weight: 700;
  display: inline-block;
  -ms-touch-action: manipulation;
  touch-action: manipulation;
  cursor: pointer;
  background-image: none;
  border: 2px solid transparent;
  white-space: nowrap;
  -webkit-user-select: none;
  -moz-user-select: none;
  -ms-user-select: none;
  user-select: none
}

.btn-default {
  color: #3dafcc;
  background-color: #fff;
  border-color: #3dafcc
}

.btn-primary {
  color: #fff;
  background-color: #3dafcc;
  border-color: #3dafcc
}

.btn:hover {
  text-decoration: none
}

.btn:focus, .btn:hover {
  -webkit-box-shadow: 0 2px 4px 0 rgba(0, 0, 0, .25);
  box-shadow: 0 2px 4px 0 rgba(0, 0, 0, .25)
}

.btn:focus {
  background: #3394ae;
  border-color: #3394ae;
  color: #fff;
  outline: none
}

.btn.btn-default:hover {
  background: #3dafcc;
  border-color: #3dafcc;
  color: #fff
}

.btn.btn-default:focus {
  background: #3394ae;
  border-color: #3394ae;
  -webkit-box-shadow: 0 2px 4px 0 rgba(0, 0, 0, .25);
  box-shadow: 0 2px 4px 0 rgba(0, 0, 0, .25);
  color: #fff
}

.lightbox-holder {
  margin-bottom: 30px
}

.lightbox-holder.left-in-content, .lightbox-holder.right-in-content {
  margin-bottom: 0
}

.lightbox-holder img {
  width: 100%
}

@media (min-width:768px) {
  .left-in-content {
    float: left;
    max-width: calc(50% + 50px);
    margin-right: 30px
  }
}

@media (min-width:1024px) {
  .left-in-content {
    max-width: calc(50% + 131px)
  }
}

.left-in-content .img-holder img {
  max-width: 100%
}

@media (min-width:768px) {
  .right-in-content {
    float: right;
    max-width: calc(50% + 100px);
    margin-left: 30px
  }
}

@media (min-width:1024px) {
  .right-in-content {
    max-width: calc(50% + 131px)
  }
}

.lightbox-portrait.right-in-content {
  margin-right: 0
}

.lightbox-portrait.left-in-content {
  margin-left: 0
}

@media (min-width:1024px) {
  .snippet-images-horizontal {
    margin-left: -15px
  }
  .snippet-images-horizontal .snippet-images-horizontal-container {
    width: calc(100% + 15px)
  }
  .snippet-car-sidebar, .snippet-compare-cars {
    margin-left: -15px
  }
  .snippet-car-sidebar .snippet-compare-cars-container, .snippet-compare-cars .snippet-compare-cars-container {
    width: calc(100% + 15px)
  }
  .left-car-thumbmnail {
    max-width: calc(30% + 15px);
    margin: 0 30px 0 0
  }
  .right-car-thumbmnail {
    max-width: calc(30% + 15px);
    margin: 0 0 0 30px
  }
}
"""
