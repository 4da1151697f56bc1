package cz.tellabex.tokeny.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * Disposable for the offline binding when nothing needs to be detached.
 */
internal class OfflineBindingNoOpDisposable : DisposableEffectResult {
    /**
     * Nothing was registered, so there is nothing to release.
     */
    override fun dispose() = Unit
}
