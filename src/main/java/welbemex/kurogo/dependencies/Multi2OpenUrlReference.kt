/*
 * Callback that opens a URL without making the caller suspend, by launching the open call in the
 * content scope's coroutine scope.
 */
package welbemex.kurogo.dependencies

import kotlinx.coroutines.launch
import app.content.ContentActivityScope
import welbemex.kurogo.content.open

internal class Multi2OpenUrlReference(private val receiver: ContentActivityScope) : (String) -> Unit {
    override fun invoke(url: String) {
        receiver.coroutineScope.launch { receiver.open(url) }
    }
}
