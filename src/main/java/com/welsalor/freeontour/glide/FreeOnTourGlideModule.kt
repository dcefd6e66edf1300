package com.welsalor.freeontour.glide

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * The app's Glide module: from it Glide's annotation processor generates GlideApp.
 */
@GlideModule
class FreeOnTourGlideModule : AppGlideModule()
