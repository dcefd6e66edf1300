/*
 * Builds the partner category list as a RecyclerView whose item count, row types and binding all
 * come from the presenter. Type 1 becomes an offer card whose button calls presenter.onAddCard.
 * Any other type becomes a category row holding a horizontal list of partners. On bind the
 * presenter gets the holder as a PartnersCategoriesMvp.Item and calls setTitle and setAdapter on
 * it. Offer cards keep the empty base versions of those methods, so the calls do nothing there.
 */
package com.welsalor.freeontour.main.partners.categories

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.network.model.ApiPartnerCategory
import com.welsalor.freeontour.utils.ArticlesDecor
import com.welsalor.freeontour.views.TextViewCompat

class PartnersMainCategoriesAdapter(private val presenter: PartnersCategoriesMvp.Presenter) :
    RecyclerView.Adapter<PartnersMainCategoriesAdapter.ViewHolder>() {

    /**
     * View type the presenter returns for the offer card; every other value produces a category
     * row.
     */
    companion object {
        const val OFFER = 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        presenter.onBindItem(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        when (viewType) {
            OFFER ->  {
                OfferViewHolder(parent.inflate(R.layout.item_profile_card_offer))
            }
            else -> {
                ItemViewHolder(parent.inflate(R.layout.item_partners_main_category))
            }
        }

    override fun getItemCount() =
        presenter.onGetItemCount()

    override fun getItemViewType(position: Int) =
        presenter.onGetItemType(position)


    /**
     * The parent is passed so the layout root gets its layout params, but attachToRoot is false
     * because RecyclerView adds the view itself.
     */
    private fun ViewGroup.inflate(@LayoutRes layoutId: Int): View =
        LayoutInflater.from(context).inflate(layoutId, this, false)

    open inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view),
        PartnersCategoriesMvp.Item {
        override fun setTitle(title: String?) {

        }

        override fun setAdapter(category: ApiPartnerCategory) {

        }
    }

    inner class ItemViewHolder(view: View) : ViewHolder(view) {
        init {
            itemView.findViewById<RecyclerView>(R.id.recycler_partner_main_category).apply {
                layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
                // The presenter must also implement SubPresenter, or this cast throws when the
                // first category row is created; each row gets its own nested adapter.
                adapter = PartnersCategoriesAdapter(presenter as PartnersCategoriesMvp.SubPresenter)
                addItemDecoration(
                    ArticlesDecor(
                        itemView.resources.getDimensionPixelSize(
                            R.dimen.space_default
                        )
                    )
                )
            }
        }

        /**
         * A recycled row keeps its nested adapter, so binding swaps that adapter's category and
         * refreshes the whole inner list instead of building a new adapter.
         */
        override fun setAdapter(category: ApiPartnerCategory) {
            (itemView.findViewById<RecyclerView>(R.id.recycler_partner_main_category)
                .adapter as PartnersCategoriesAdapter).apply {
                this.category = category
                notifyDataSetChanged()
            }
        }

        override fun setTitle(title: String?) {
            itemView.findViewById<TextViewCompat>(R.id.text_partner_main_category_title)
                .setText(title)
        }
    }

    inner class OfferViewHolder(view: View) : ViewHolder(view) {

        init {
            val constraintLayout = itemView.findViewById<ConstraintLayout>(R.id.container_offer)
            val lp = constraintLayout.layoutParams as ViewGroup.MarginLayoutParams
            val space = itemView.context.resources.getDimensionPixelSize(R.dimen.space_default)
            // Gives the card a space_default margin on all four sides; reassigning the params
            // below makes the view apply them.
            lp.setMargins(space, space, space, space)
            itemView.findViewById<ConstraintLayout>(R.id.container_offer)
                .apply {
                    layoutParams = lp
                }
            itemView.findViewById<Button>(R.id.button_profile_card_offer).setOnClickListener {
                presenter.onAddCard()
            }
        }
    }
}
