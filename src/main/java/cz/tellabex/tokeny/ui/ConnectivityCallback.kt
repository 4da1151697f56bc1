package cz.tellabex.tokeny.ui

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import cz.tellabex.tokeny.SpendViewModel

/**
 * Connectivity listener that keeps [SpendViewModel]'s offline flag in sync with
 * the network. `onAvailable` and `onCapabilitiesChanged` re-evaluate [isOffline]
 * rather than forcing offline=false; `onLost` forces offline immediately.
 */
internal class ConnectivityCallback(
    private val viewModel: SpendViewModel,
    private val manager: ConnectivityManager,
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        // Another network may still be down or limited, so the state is re-checked rather than
        // assumed online.
        viewModel.setOffline(manager.isOffline())
    }

    override fun onLost(network: Network) {
        // Any lost network sets offline at once; a later callback re-checks the actual state.
        viewModel.setOffline(true)
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        viewModel.setOffline(manager.isOffline())
    }
}
