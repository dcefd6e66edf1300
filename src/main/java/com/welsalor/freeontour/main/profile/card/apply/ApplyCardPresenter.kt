package com.welsalor.freeontour.main.profile.card.apply

private const val GENDER_INDEX_DIFFERENCE = 1
