/*
 * Displays the entries of a single partner category in a RecyclerView and leaves the count, the
 * binding and the click handling to a SubPresenter, passing it the current category each time.
 * Each ViewHolder acts as a SubItem, so the presenter pushes a title and an image URL into it, and
 * the image is loaded with Glide.
 */
package com.welsalor.freeontour.main.partners.categories

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.listen
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.glide.GlideRequest
import com.welsalor.freeontour.main.partners.categories.PartnersCategoriesMvp.SubItem
import com.welsalor.freeontour.main.partners.categories.PartnersCategoriesMvp.SubPresenter
import com.welsalor.freeontour.network.model.ApiPartnerCategory
import kotlinx.android.synthetic.main.item_partner_category.view.*

class PartnersCategoriesAdapter(private val presenter: SubPresenter) : RecyclerView.Adapter<PartnersCategoriesAdapter.ViewHolder>() {

    // Every adapter callback reads this property at the moment it runs, so if it is reassigned
    // without notifying the adapter, the rows already shown no longer match the new category.
    var category: ApiPartnerCategory? = null

	override fun onBindViewHolder(holder: ViewHolder, position: Int) = presenter.onBindSubItem(category, holder, position)

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(inflate(R.layout.item_partner_category, parent)).apply {
		// The lambda reads category when the click happens, not when the holder is created, so a
		// recycled holder reports clicks against the category that is current then.
		listen { position, type -> presenter.onSubItemClick(category, position, type) }
	}

	override fun getItemCount() = presenter.onGetItemSubCount(category)

	private fun inflate(layout: Int, parent: ViewGroup): View =
		LayoutInflater.from(parent.context).inflate(layout, parent, false)

	inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), SubItem {
		override fun setImage(url: String?) {
			// Because the request is scoped to itemView, Glide ties the load to that view's
			// lifecycle.
			val request: GlideRequest<Drawable> = GlideApp.with(itemView).load(url)
			request.into(itemView.image_partner_category)
		}
		override fun setTitle(title: String?) {
			itemView.text_partner_category_title.text = title
		}
	}

}
