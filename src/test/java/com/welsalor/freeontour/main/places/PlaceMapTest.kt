package com.welsalor.freeontour.main.places

import android.content.Intent
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.places.map.PlaceMapFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaceMapTest {
    @get:Rule val standIn = StandInRule()

    @Test
    fun theMapMarksThePlacesOfTheVisibleAreaAndSearchesAgainAfterTheCameraMoves() {
        signIn(standIn)
        val activity = Robolectric.buildActivity(PlacesActivity::class.java, Intent().putExtra("bundle_is_camping", true)).setup().get()
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_camping_places_map, 0)
        settle { activity.fragment<PlaceMapFragment>()?.isCamping == true }
        val fragment = activity.fragment<PlaceMapFragment>()!!
        val marked = { runCatching { fragment.clusterManager.algorithm.items.map { it.id }.sorted() }.getOrNull() }
        // first the default view of Europe, with all five campings
        settle { marked() == listOf(1L, 2L, 3L, 4L, 5L) }
        fragment.find<MapView>(R.id.mapview_camping_map).getMapAsync { it.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(52.37, 4.53), 9f)) }
        settle { marked() == listOf(1L) }
    }
}
