/*
 * Calls clearCookies on R.style, then runs the callback only if non-null.
 */
package welbemex.kurogo.login

import welbemex.kurogo.R

internal class ClearCookiesOnSignOut(private val callback: (() -> Unit)?) {
    suspend operator fun invoke() {
        R.style.clearCookies()

        callback?.invoke()
    }
}
