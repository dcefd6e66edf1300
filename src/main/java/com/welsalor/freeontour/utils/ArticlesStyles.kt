/*
 * Maps an article category string to a gradient drawable or a title colour using case-insensitive
 * substring checks tried in a fixed order. Both functions share the same keyword order, so a
 * category gets a matching gradient and text colour. The first matching keyword wins, and a
 * category that matches none falls back to R.color.lightBlue.
 */
package com.welsalor.freeontour.utils

import com.welsalor.freeontour.R

fun getArticleImageBottomGradient(category: String): Int {
    // Example: "Genuss" contains "genu" when case is ignored, so it returns the enjoyment gradient
    // before any later keyword is tried.
    if (category.contains("genu", true))
        return R.drawable.gradient_article_enjoyment

    if (category.contains("outdoor", true))
        return R.drawable.gradient_article_outdoor

    if (category.contains("eltern", true))
        return R.drawable.gradient_article_parents

    if (category.contains("aktiv", true))
        return R.drawable.gradient_article_active

    // These later keywords map onto the same three drawables as the earlier ones.
    if (category.contains("cultuur", true))
        return R.drawable.gradient_article_enjoyment

    if (category.contains("outdoor", true))
        return R.drawable.gradient_article_outdoor

    if (category.contains("familie", true))
        return R.drawable.gradient_article_parents

    if (category.contains("actief", true))
        return R.drawable.gradient_article_active

    return R.color.lightBlue
}

/**
 * Uses the same keyword order as getArticleImageBottomGradient, so the title colour and gradient
 * stay paired for each category.
 */
fun getArticleCategoryTitleColor(category: String): Int {
    if (category.contains("genu", true))
        return R.color.articleEnjoymentText

    if (category.contains("outdoor", true))
        return R.color.articleOutdoorText

    if (category.contains("eltern", true))
        return R.color.articleParentsText

    if (category.contains("aktiv", true))
        return R.color.articleActiveText

    if (category.contains("cultuur", true))
        return R.color.articleEnjoymentText

    if (category.contains("outdoor", true))
        return R.color.articleOutdoorText

    if (category.contains("familie", true))
        return R.color.articleParentsText

    if (category.contains("actief", true))
        return R.color.articleActiveText

    // Reached only when no keyword matches, including for an empty category.
    return R.color.lightBlue
}
