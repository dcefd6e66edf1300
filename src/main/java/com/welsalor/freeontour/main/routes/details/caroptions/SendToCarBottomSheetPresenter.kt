/*
 * Keeps the devices reported by the route client and turns a tapped row into a send through the
 * view. init loads the devices on the main dispatcher and then asks the view to refresh. The
 * adapter callbacks read that same array by position. A tap selects the route overload when a
 * route was given and the waypoint overload otherwise. The view must be attached before init so
 * that the refresh reaches it.
 */
package com.welsalor.freeontour.main.routes.details.caroptions

import android.bluetooth.BluetoothDevice

import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.routesender.RouteClient
import com.welsalor.freeontour.routeserver.protos.RouteProtos

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SendToCarBottomSheetPresenter(private val routeClient: RouteClient) : AbsBasePresenter<SendToCarBottomSheetMvp.View>(), SendToCarBottomSheetMvp.Presenter {

    /**
     * The array starts empty, so the list has zero rows until setData has run.
     */
    private var devices: Array<BluetoothDevice> = arrayOf()
    private var waypoint: ApiWaypoint? = null
    private var route: RouteProtos.Route? = null

    override fun init(waypoint: ApiWaypoint?, route: RouteProtos.Route?) {
        GlobalScope.launch(Dispatchers.Main) {
            setData(waypoint, route)
        }
    }

    private fun setData(waypoint: ApiWaypoint?, route: RouteProtos.Route?) {
        // Null entries are dropped, so each row position maps to a real device.
        devices = routeClient.getAvailableDevices().filterNotNull().toTypedArray()
        this.waypoint = waypoint
        this.route = route
        getView()?.notifyDataSetChanged()
    }

    override fun chooseDevice(index: Int) {
        // When both a route and a waypoint are stored, the route wins and the waypoint is ignored.
        if (route == null) {
            // The index has to be inside devices. A position outside it throws.
            getView()?.chooseDevice(devices[index], waypoint, routeClient)
        } else {
            getView()?.chooseDevice(devices[index], route!!, routeClient)
        }
    }

    override fun onBindItem(presenterView: SendToCarBottomSheetMvp.Item, position: Int) {
        presenterView.setDeviceName(devices[position])
    }

    override fun onGetItemCount(): Int {
        return devices.size
    }

    override fun onItemClick(position: Int, itemType: Int) {
        chooseDevice(position)
    }

    /**
     * Every row gets id 0 and view type 0, so the list has only one kind of row.
     */
    override fun onGetItemId(position: Int): Long {
        return 0
    }

    override fun onGetItemType(position: Int): Int {
        return 0
    }


}
