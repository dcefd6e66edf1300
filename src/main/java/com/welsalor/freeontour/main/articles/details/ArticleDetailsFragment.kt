package com.welsalor.freeontour.main.articles.details

private const val BASE_64 = "base64"
