/*
 * Shows partner search results in a RecyclerView whose content lives entirely in the presenter,
 * which supplies the item count, the view type and the binding for each position. View type 0
 * inflates a padded title row, 1 a load-more footer, and any other value a partner row. Only
 * partner rows report clicks back with their position and type. Each ViewHolder acts as a
 * PartnerResultMvp.Item, so the presenter fills rows through its setters without touching views.
 */
package com.welsalor.freeontour.main.partners.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.fromHtml
import com.welsalor.freeontour.extensions.listen
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.views.TextViewCompat

class PartnerResultAdapter(
    private val presenter: PartnerResultMvp.Presenter
) : RecyclerView.Adapter<PartnerResultAdapter.ViewHolder>() {

    // Type 1 is the load-more footer, which has nothing to bind
    override fun onBindViewHolder(holder: ViewHolder, position: Int) = when (getItemViewType(position)) {
        1 -> Unit
        else -> presenter.onBindItem(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = when (viewType) {
        // Title rows and the footer get no click listener, so taps on them never reach
        // onItemClick.
        0 -> ViewHolder(parent.inflate(R.layout.item_title_padded))
        1 -> ViewHolder(parent.inflate(R.layout.item_load_more))
        else -> parent.inflate(R.layout.item_partner)
            .let { ViewHolder(it) }
            .listen { position, type ->
                presenter.onItemClick(position, type)
            }
    }

    override fun getItemCount(): Int = presenter.onGetItemCount()

    override fun getItemViewType(position: Int): Int = presenter.onGetItemType(position)

    /**
     * Inflates with attachToRoot false so that RecyclerView attaches the view itself when it lays
     * out the holder.
     */
    private fun ViewGroup.inflate(@LayoutRes layoutRes: Int) = LayoutInflater
        .from(context)
        .inflate(layoutRes, this, false)

    inner class ViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view), PartnerResultMvp.Item {

        override fun setTitleText(text: String?) {
            // Each text setter looks its view up by id behind a safe call, so a setter whose view
            // is absent from this row's layout does nothing instead of throwing.
            itemView.findViewById<TextViewCompat>(R.id.text_item_title)?.text = text
        }

        override fun setPartnerName(title: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_partner_name)?.text = title
        }

        override fun setPartnerDiscount(discount: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_partner_discount)?.text = discount
        }

        override fun setPartnerDescription(description: String?) {
            // The description goes through fromHtml, so it is rendered from HTML markup rather
            // than shown as raw text.
            itemView.findViewById<TextViewCompat>(R.id.text_partner_description)?.text = description?.fromHtml()
        }

        override fun setPartnerLogo(logo: String?) {
            // Glide loads the logo string into the row's image with a request tied to itemView.
            GlideApp.with(itemView)
                .load(logo)
                .into(itemView.findViewById<ImageView>(R.id.image_partner_logo))
        }
    }
}
