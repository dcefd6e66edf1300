package com.welsalor.freeontour.main.profile.card.applyold

private const val GENDER_INDEX_DIFFERENCE = 1
