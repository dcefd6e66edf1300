/*
 * Supplies view holders to the infinite-loading base adapter for the partners list, while the
 * presenter fills rows through the Item setters. View type 0 gets a padded title layout and any
 * other type a partner card, both with the same ViewHolder. The text setters look up their view
 * with a null-safe call, so on a layout without that view they do nothing.
 */
package com.welsalor.freeontour.main.partners

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseInfiniteRecyclerAdapter
import com.welsalor.freeontour.base.BaseLoadMoreItem
import com.welsalor.freeontour.extensions.fromHtml
import com.welsalor.freeontour.extensions.inflateChild
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.views.TextViewCompat

class PartnersAdapter(presenter: PartnersMvp.Presenter) : BaseInfiniteRecyclerAdapter<PartnersMvp.Item, BaseLoadMoreItem, PartnersMvp.Presenter>(presenter) {

    override fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 0 is the title row; every other type, load-more rows included, inflates the partner
        // layout.
        return if (viewType == 0)
            ViewHolder(parent.inflateChild(R.layout.item_title_padded))
        else
            ViewHolder(parent.inflateChild(R.layout.item_partner))
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), PartnersMvp.Item {

        override fun setTitleText(text: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_item_title)?.text = text
        }

        override fun setPartnerName(title: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_partner_name)?.text = title
        }

        override fun setPartnerDiscount(discount: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_partner_discount)?.text = discount
        }

        override fun setPartnerDescription(description: String?) {
            // The description is treated as HTML; null leaves the text null.
            itemView.findViewById<TextViewCompat>(R.id.text_partner_description)?.text = description?.fromHtml()
        }

        override fun setPartnerLogo(logo: String?) {
            // With no logo the image shows the primary color resource, so a reused row does not
            // keep an old logo.
            if (logo == null)
                itemView.findViewById<ImageView>(R.id.image_partner_logo).setImageResource(R.color.primary)
            else
                GlideApp.with(itemView).load(logo).into(itemView.findViewById<ImageView>(R.id.image_partner_logo))
        }

    }
}
