package com.welsalor.freeontour.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The base view holder.
 *
 * @param view The view
 */
class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)
