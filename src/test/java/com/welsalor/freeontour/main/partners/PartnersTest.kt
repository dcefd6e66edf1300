/*
 * Exercises the partners area against the server that StandInRule exposes. It covers the
 * categories tab, a category's paged list and details screen, a web shop reached by slug, and the
 * text search. Tests sign in through the app's own authentication manager taken from Koin and put
 * the token in Preferences, so requests the screens make afterwards are signed in. texts flattens
 * a view tree into its TextView strings, so rows are compared by content. Some tests change the
 * server's data first, and all of them poll with waitUntil.
 */
package com.welsalor.freeontour.main.partners

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.main.partners.categories.PartnersCategoriesFragment
import com.welsalor.freeontour.main.partners.details.PartnerActivity
import com.welsalor.freeontour.main.partners.details.PartnerDetailsFragment
import com.welsalor.freeontour.main.partners.search.PartnerSearchActivity
import com.welsalor.freeontour.network.managers.ApiAuthenticationManager
import com.welsalor.freeontour.network.managers.ApiCardManager
import com.welsalor.freeontour.network.model.ApiPartnerCategory
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PartnersTest {
    @get:Rule val standIn = StandInRule()

    /**
     * login is a suspend call, run here with runBlocking; the two non-null assertions make a
     * failed login or empty body fail the test at once.
     */
    private fun signIn(email: String, password: String) {
        val token = runBlocking { GlobalContext.get().get<ApiAuthenticationManager>().login(email, password) }!!.body()!!.accessToken
        GlobalContext.get().get<Preferences>()["keyAccessToken"] = token
    }

    /** The texts of every TextView under [view]. */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Finds a RecyclerView in the activity's content by id.
     */
    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    @Test
    fun partnersTabListsCategoriesAndOffersACardOnlyWithoutOne() {
        signIn("ben@example.com", "secret2")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, PartnersCategoriesFragment()).commitNow()
        val list = activity.list(R.id.recycler_partners_categories)
        // Waits for three rows that include one known category before checking the others, since
        // rows can be attached before their text is bound.
        waitUntil { list.childCount == 3 && texts(list).contains("Camper parts") }
        assertTrue(texts(list).containsAll(listOf("Outdoor equipment", "Food and drink", "Add card")))

        // a card linked elsewhere takes the offer away
        runBlocking { GlobalContext.get().get<ApiCardManager>().linkCard("Ben", "Bakker", "20095", "3000000002") }
        // Sends the broadcast the tab reacts to; after the reload the add-card row is gone,
        // leaving 2 rows.
        activity.broadcast("action_membercard_changed")
        waitUntil { list.childCount == 2 }
        assertTrue(!texts(list).contains("Add card"))
    }

    @Test
    fun partnersTabWithoutCategoriesShowsItsEmptyStateAndStopsTheSpinner() {
        // Empties the server's categories before the fragment loads, so its first answer is an
        // empty list.
        standIn.server.data.partnerCategories.clear()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, PartnersCategoriesFragment()).commitNow()
        waitUntil { activity.findViewById<View>(R.id.empty_partners).visibility == View.VISIBLE }
        // The spinner must be hidden even though no rows were bound.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress).visibility)
    }

    @Test
    fun categoryListsItsPartnersPageAfterPageAndOpensTheirDetails() {
        // At 2 per page, the category's 3 partners need two pages, so the list reaches 4 items
        // only if the screen fetches the second page.
        standIn.server.data.perPage = 2
        val category = ApiPartnerCategory(id = 1, name = "Outdoor equipment")
        val controller = Robolectric.buildActivity(PartnerActivity::class.java,
            Intent().putExtra("bundle_category", category)).setup()
        val activity = controller.get()
        val list = activity.list(R.id.recycler_partners)
        // header, the first page (2) and the second page (1)
        waitUntil { list.adapter?.itemCount == 4 && list.childCount == 4 }
        // Row 0 is the header with the total, and rows 1 to 3 are the partners in server order.
        assertEquals(listOf("3 partners", "Camper Parts Online", "Outdoor Shop Verona", "Tent World"),
            (0 until 4).map { texts(list.getChildAt(it)).first() })
        assertEquals("Outdoor equipment", activity.supportActionBar?.title)

        // Child 2 is the second partner; tapping it shows that partner's details in the same
        // activity.
        list.getChildAt(2).performClick()
        waitUntil { activity.findViewById<TextView>(R.id.text_partner_details_address)?.text?.toString() == "Via Roma 1, Verona" }
        // Found by tag so its map can be inspected once the details have loaded.
        val details = activity.supportFragmentManager.findFragmentByTag("fragment_partner_details_tag") as PartnerDetailsFragment
        assertEquals("5%", activity.findViewById<TextView>(R.id.text_partner_details_discount_offline).text.toString())
        assertEquals("Outdoor Shop Verona", activity.supportActionBar?.title)
        // The marker is placed after the details arrive, so the marker count is polled rather than
        // read once.
        waitUntil { details.map?.markers?.size == 1 }
        assertEquals("Outdoor Shop Verona", details.map!!.markers[0].title)
        // A tolerance of 1e-9 makes this an effectively exact comparison for a double.
        assertEquals(45.44, details.map!!.markers[0].position.latitude, 1e-9)

        // links open as intents: the website in a chooser, the address in a maps app
        activity.findViewById<View>(R.id.text_partner_details_web_url_open).performClick()
        val web = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Uri.parse("https://partner1.example"), web.data)
        // Registers an activity for this exact geo intent, so the package manager reports a
        // handler for it; the click's started intent is then compared by its data URI.
        val geo = Intent(Intent.ACTION_VIEW, Uri.parse("geo:45.44,10.99?q=45.44,10.99(Outdoor Shop Verona)"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(geo, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "maps"; name = "Maps" } })
        activity.findViewById<View>(R.id.button_partner_details_offline).performClick()
        assertEquals(geo.data, shadowOf(activity).nextStartedActivity.data)

        // closing the screen destroys the details without a crash
        controller.pause().stop().destroy()
    }

    @Test
    fun webShopOpensBySlugAndShopsWithTheMembersCardNumber() {
        // Signed in as a member whose card number is expected in the shop link below.
        signIn("anna@example.com", "secret1")
        val activity = Robolectric.buildActivity(PartnerActivity::class.java, Intent()
            .putExtra("bundle_partner_slug", "camper-parts-online").putExtra("bundle_partner_online", true)).setup().get()
        waitUntil { activity.findViewById<TextView>(R.id.text_partner_description_online)?.text?.toString() == "Camper Parts Online gives members a discount." }
        assertEquals("15%", activity.findViewById<TextView>(R.id.text_partner_details_discount_online).text.toString())

        val shop = activity.findViewById<View>(R.id.button_partner_details_online)
        // The button is clicked again on every poll, since a click may start nothing until the
        // details and card have loaded; peek leaves the intent in place for the read below.
        waitUntil { shop.performClick(); shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(View.VISIBLE, shop.visibility)
        val opened = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Uri.parse("https://partner3.example/members?cardnumber=3000000001"), opened.data)
    }

    @Test
    fun partnerSearchFindsPartnersByTextAndNothingForAnUnknownText() {
        // the search keys the main screen loads at start (GET keys)
        val preferences = GlobalContext.get().get<Preferences>()
        // Copies the search keys from the server's data into Preferences before the screen starts,
        // so the screen finds them when it first queries.
        preferences["algoliaAppId"] = standIn.server.data.algoliaAppId
        preferences["algoliaKeyGeneral"] = standIn.server.data.algoliaKeyGeneral
        val activity = Robolectric.buildActivity(PartnerSearchActivity::class.java).setup().get()
        val list = activity.list(R.id.recycler_places_search)
        // Waits for the five items listed before any text is typed.
        waitUntil { list.adapter?.itemCount == 5 }

        activity.findViewById<EditText>(R.id.search_view).setText("deli")
        // Item 0 stays for every query, as the next lines show, so 2 items means one match, read
        // at position 1.
        waitUntil { list.adapter?.itemCount == 2 && list.childCount == 2 }
        assertEquals("Deli Arles", list.getChildAt(1).findViewById<TextView>(R.id.text_partner_name).text.toString())

        activity.findViewById<EditText>(R.id.search_view).setText("zzzz")
        // Only item 0 is left, so the empty view shows and no view holder exists at position 1.
        waitUntil { list.adapter?.itemCount == 1 }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty_places_search).visibility)
        assertNull(list.findViewHolderForAdapterPosition(1))
    }
}
