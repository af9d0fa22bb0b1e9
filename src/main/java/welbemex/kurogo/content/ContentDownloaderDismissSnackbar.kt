/*
 * Dismisses the given handle directly, as an extension callable from a coroutine scope.
 */
package welbemex.kurogo.content

import kgo.snackbar.DownloadHost as Dismissable
import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.dismissSnackbar(dismissable: Dismissable) {
    dismissable.dismiss()
}
