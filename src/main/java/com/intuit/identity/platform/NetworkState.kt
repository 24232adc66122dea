/*
 * Reports the type of the device's active network, computed from its transport capabilities each
 * time connectionType is read.
 */
package com.intuit.identity.platform

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** The device's current connection type. */
class NetworkState(context: Context) {
    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)

    val connectionType: ConnectionType
        get() {
            // Returns None when there is no ConnectivityManager, no active network, or no
            // capabilities for it.
            val capabilities = connectivityManager?.run { getNetworkCapabilities(activeNetwork) } ?: return ConnectionType.None
            // Checks run in this order, so a network that reports both Wi-Fi and cellular
            // transport is reported as Wifi.
            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectionType.Wifi
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectionType.Cellular
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectionType.Ethernet
                else -> ConnectionType.Unknown
            }
        }

    enum class ConnectionType { None, Unknown, Cellular, Wifi, Ethernet }
}
