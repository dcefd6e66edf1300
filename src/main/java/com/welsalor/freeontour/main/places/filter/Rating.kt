/*
 * Star levels whose declaration order sets the number used in rating clauses, ordinal plus one.
 */
package com.welsalor.freeontour.main.places.filter

enum class Rating {
    ONE_STAR, TWO_STARS, THREE_STARS, FOUR_STARS, FIVE_STARS
}
