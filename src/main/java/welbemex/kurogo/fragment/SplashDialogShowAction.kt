package welbemex.kurogo.fragment

import app.browser.ConnectivityDialogFragment

/**
 * Deferred call that hands [value] to [callback]
 *
 * @param callback a method reference to show splash dialog
 * @param value new dialog fragment to be shown
 */
internal class SplashDialogShowAction(
    private val callback: (value: ConnectivityDialogFragment) -> Unit,
    private val value: ConnectivityDialogFragment
) : Function0<Unit> {
    /**
     * Passes the fragment captured at construction, so every invocation delivers the same
     * instance.
     */
    override operator fun invoke(): Unit = callback.invoke(value)
}
