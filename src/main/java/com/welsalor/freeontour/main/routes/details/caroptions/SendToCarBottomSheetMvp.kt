/*
 * Defines the contract shared by the bottom sheet, its presenter and the list rows. The presenter
 * serves both the sheet as a View and the adapter's rows as Items. The View carries one
 * chooseDevice overload for a waypoint and one for a route, so the presenter can pick which
 * payload to send.
 */
package com.welsalor.freeontour.main.routes.details.caroptions

import android.bluetooth.BluetoothDevice

import com.welsalor.freeontour.base.BaseAdapterPresenter
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.routesender.RouteClient
import com.welsalor.freeontour.routeserver.protos.RouteProtos

interface SendToCarBottomSheetMvp {

    interface Item {
        fun setDeviceName(device: BluetoothDevice)
    }

    interface View: BaseView {
        fun notifyDataSetChanged()
        fun chooseDevice(device: BluetoothDevice, waypoint: ApiWaypoint?, routeClient: RouteClient)
        fun chooseDevice(device: BluetoothDevice, route: RouteProtos.Route?, routeClient: RouteClient)
    }

    interface Presenter: BasePresenter<View>, BaseAdapterPresenter<Item> {
        fun init(waypoint: ApiWaypoint?, route: RouteProtos.Route?)
        /**
         * The index is a position in the presenter's device array, the same one used to bind the
         * rows.
         */
        fun chooseDevice(index: Int)
    }
}
