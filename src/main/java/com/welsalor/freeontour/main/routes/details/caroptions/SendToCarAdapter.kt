/*
 * Shows Bluetooth devices as a list with one row per device, and the presenter supplies the rows.
 * The presenter is handed to the base adapter. Each row is inflated from item_sendcar and is given
 * back to the presenter as an Item, so the presenter sets the row's device name by position.
 */
package com.welsalor.freeontour.main.routes.details.caroptions

import android.bluetooth.BluetoothDevice
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseRecyclerAdapter
import com.welsalor.freeontour.extensions.inflateChild

import kotlinx.android.synthetic.main.item_sendcar.view.*

class SendToCarAdapter(private val presenter: SendToCarBottomSheetMvp.Presenter) : BaseRecyclerAdapter<SendToCarBottomSheetMvp.Item, SendToCarBottomSheetMvp.Presenter>(presenter) {

    override fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(parent.inflateChild(R.layout.item_sendcar))
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), SendToCarBottomSheetMvp.Item {

        override fun setDeviceName(device: BluetoothDevice) {
            // The text is the device's name as the platform reports it. No fallback is given when
            // that name is null.
            itemView.device_name.text = device.name
        }
    }
}
