// Stand-in for the Google Places web service the Places SDK calls: name search over the server's own place list, and place details.
package standin.server

object GeoPlaces {
    fun register(r: Router) {
        r.add("GET", "places/autocomplete") { req ->
            val input = req.query["input"].orEmpty().trim().lowercase()
            // "swLat,swLng|neLat,neLng": places inside the rectangle come first
            val box = req.query["bounds"]?.split('|', ',')?.mapNotNull { it.toDoubleOrNull() }?.takeIf { it.size == 4 }
            val hits = req.data.geoPlaces.filter { input.isNotEmpty() && "${it.str("name")} ${it.str("address")}".lowercase().contains(input) }
                .sortedBy { p -> if (box != null && p.dbl("lat")!! in box[0]..box[2] && p.dbl("lng")!! in box[1]..box[3]) 0 else 1 }
            obj("predictions" to arr(hits.map { obj("place_id" to it.str("place_id"), "primary_text" to it.str("name"), "secondary_text" to it.str("address")) }))
        }
        r.add("GET", "places/details") { req ->
            val place = req.data.geoPlaces.firstOrNull { it.str("place_id") == req.query["place_id"] } ?: fail(404, "Place not found")
            obj("place_id" to place.str("place_id"), "lat" to place.dbl("lat"), "lng" to place.dbl("lng"),
                "address_components" to arr(listOf(obj("name" to place.str("name"), "types" to arr(listOf("locality"))),
                    obj("name" to place.str("country"), "types" to arr(listOf("country"))))))
        }
    }
}
