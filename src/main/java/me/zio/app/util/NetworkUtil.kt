package me.zio.app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Capabilities of the active network; null when there is none.
 */
fun Context.getActiveNetworkCapabilities(): NetworkCapabilities? {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = connectivityManager.activeNetwork ?: return null
    return connectivityManager.getNetworkCapabilities(network)
}
