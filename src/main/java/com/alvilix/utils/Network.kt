/*
 * Reports whether the device has a Wi-Fi or mobile connection, and offers a dialog that leads to
 * system settings. getConnectivityStatus stores the ConnectivityManager in cm and maps the active
 * network to 1, 2 or 0. isAvailable calls it first, then reuses cm to check that the network is
 * really connected.
 */
package com.alvilix.utils

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings

import androidx.appcompat.app.AlertDialog

object Network {

    var TYPE_WIFI = 1
    var TYPE_MOBILE = 2
    var TYPE_NOT_CONNECTED = 0

    /**
     * Set by each getConnectivityStatus call; isAvailable relies on that call having run first.
     */
    var cm: ConnectivityManager? = null

    /**
     * Any other active type, such as Ethernet, gives TYPE_NOT_CONNECTED, as does having no active
     * network.
     */
    fun getConnectivityStatus(context: Context): Int {
        cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm!!.activeNetworkInfo
        if (activeNetwork != null) {
            if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI
            }
            if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE
            }
        }
        return TYPE_NOT_CONNECTED
    }

    fun isAvailable(context: Context): Boolean {
        val conn = Network.getConnectivityStatus(context)
        if (conn == Network.TYPE_WIFI || conn == Network.TYPE_MOBILE) {
            // Reads the active network again; it can change between the two calls, and is then
            // null when the network has dropped.
            if (cm!!.activeNetworkInfo?.state == NetworkInfo.State.CONNECTED && cm!!.activeNetworkInfo?.isConnected == true) {
                return true

            }
        } else if (conn == Network.TYPE_NOT_CONNECTED) {
            return false
        }
        return false
    }

    fun showNetworkSettingsAlert(c: Context) {
        val alertDialog = AlertDialog.Builder(c)
        alertDialog.setTitle("Network settings")
        alertDialog.setMessage("Internet is Disabled. Please Enable")
        // Opens the general settings screen rather than a network-specific page; Cancel only
        // dismisses the dialog.
        alertDialog.setPositiveButton("Settings") { dialog, which ->
            val intent = Intent(Settings.ACTION_SETTINGS)
            c.startActivity(intent)
        }
        alertDialog.setNegativeButton("Cancel") { dialog, which -> dialog.cancel() }
        alertDialog.show()
    }

}
