/*
 * Wraps a callback and its SplashDialogFragment so the call can run later without arguments.
 */
package welbemex.kurogo.fragment

import app.browser.SplashDialogFragment

internal class ObscureScreenShowAction(
    private val callback: (value: SplashDialogFragment) -> Unit,
    private val value: SplashDialogFragment
) : Function0<Unit> {
    override operator fun invoke(): Unit = callback.invoke(value)
}
