/*
 * A bottom sheet that lets the user pick a Bluetooth device and then sends it either one waypoint
 * or a whole route. A secondary constructor stores the listener and the waypoint or route.
 * onViewCreated connects the device list to the presenter, attaches this view, and passes in the
 * payload. When a row is tapped, the presenter calls back one of the chooseDevice overloads. That
 * overload starts the send on the main dispatcher and closes the sheet.
 */
package com.welsalor.freeontour.main.routes.details.caroptions

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.welsalor.freeontour.R
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.routesender.RouteClient
import com.welsalor.freeontour.routesender.RouteListener
import com.welsalor.freeontour.routeserver.protos.RouteProtos
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kotlinx.android.synthetic.main.fragment_sendcar_bottom_sheet.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.android.ext.android.get

class SendToCarBottomSheet() : BottomSheetDialogFragment(), SendToCarBottomSheetMvp.View {

    /**
     * Only the secondary constructors set this. On an instance built with the no-arg constructor,
     * a send would throw, because the lateinit property is read before it is set.
     */
    private lateinit var listener: RouteListener
    /**
     * Each constructor sets at most one of these. Both stay null when the listener-only
     * constructor is used.
     */
    private var waypoint: ApiWaypoint? = null
    private var route: RouteProtos.Route? = null

    constructor(listener: RouteListener) : this() {
        this.listener = listener
        // The listener and the waypoint or route can't go into a bundle, so the instance is kept
        // through a configuration change instead of being rebuilt without them.
        retainInstance = true
    }

    constructor(waypoint: ApiWaypoint, listener: RouteListener) : this(listener) {
        this.waypoint = waypoint
    }

    constructor(route: RouteProtos.Route, listener: RouteListener) : this(listener) {
        this.route = route
    }

    /**
     * Koin resolves this the first time it is read, which happens when the adapter is created in
     * onViewCreated.
     */
    private val presenter: SendToCarBottomSheetMvp.Presenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<SendToCarBottomSheetMvp.Presenter>()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sendcar_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.device_names.adapter = SendToCarAdapter(presenter)
        view.device_names.layoutManager = LinearLayoutManager(context)
        // The view is attached before init, so the presenter can reach it when the loaded devices
        // ask for a refresh.
        presenter.onAttach(this)
        presenter.init(waypoint, route)
    }

    override fun notifyDataSetChanged() {
        view?.device_names?.adapter?.notifyDataSetChanged()
    }

    override fun chooseDevice(device: BluetoothDevice, waypoint: ApiWaypoint?, routeClient: RouteClient) {
        // When the waypoint is null, the block is skipped and the sheet closes with nothing sent.
        waypoint?.run {
            val name = name
            val lat = geoLat
            val lng = geoLong
            // An incomplete waypoint leaves the sheet open
            if (name == null || lat == null || lat == 0.toDouble() ||
                    lng == null || lng == 0.toDouble()) {
                // Because run is inline, this return leaves chooseDevice itself, so exit below is
                // skipped. For example, a geoLat of 0.0 sends nothing.
                return
            }
            // The send runs in a coroutine with the listener, so the sheet is dismissed without
            // waiting for it to finish.
            GlobalScope.launch(Dispatchers.Main) {
                routeClient.sendAddress(device, name, address, lat, lng, listener)
            }
        }
        exit()
    }

    override fun chooseDevice(device: BluetoothDevice, route: RouteProtos.Route?, routeClient: RouteClient) {
        // A null route sends nothing, but the sheet still closes.
        route?.let {
            GlobalScope.launch(Dispatchers.Main) {
                routeClient.sendRouteToDevice(device, it, listener)
            }
        }
        exit()
    }

    override fun exit() {
        dismiss()
    }

    override fun context(): Context? {
        // This is null while the fragment is not attached.
        return context
    }
}
