package cz.tellabex.tokeny.ui

import android.net.ConnectivityManager
import androidx.compose.runtime.DisposableEffectResult

/**
 * Disposable that unregisters [callback] from [manager] when the effect leaves
 * composition, if the callback was registered.
 */
internal class OfflineBindingUnregister(
    private val registered: Boolean,
    private val manager: ConnectivityManager,
    private val callback: ConnectivityCallback,
) : DisposableEffectResult {
    override fun dispose() {
        // Unregistering a callback that was never registered throws, so the call is guarded by the
        // flag and any failure is still swallowed.
        if (registered) {
            // Unregistering may throw; failures are ignored.
            runCatching { manager.unregisterNetworkCallback(callback) }
        }
    }
}
