/*
 * Shows one image in a zoomable PhotoView, loaded through Glide from a URL passed in the fragment
 * arguments. The URL is read in onCreate, so it is set before onViewCreated starts the load.
 */
package com.welsalor.freeontour.main.images

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.welsalor.freeontour.R
import com.welsalor.freeontour.glide.GlideApp
import com.github.chrisbanes.photoview.PhotoView

class ImageFragment : Fragment() {

    private var url: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument bundle or a missing key falls back to an empty URL.
        url = arguments?.getString("bundle_image_url") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_image_slider, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding the request to this fragment ties the load to the fragment's lifecycle, so it
        // stops when the fragment is destroyed.
        GlideApp.with(this)
            .load(url)
            .into(view.findViewById<PhotoView>(R.id.fragment_image_slider_image))
    }

}
