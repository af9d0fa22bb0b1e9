package welbemex.kurogo.dependencies

import kotlinx.coroutines.launch
import welbemex.kurogo.content.ExternalBrowserContentOpener
import welbemex.kurogo.content.ExternalBrowserContentOpenerOpen

internal class Multi2OpenUrlReference(private val receiver: ExternalBrowserContentOpener) : (String) -> Unit {
    override fun invoke(url: String) {
        // Returns immediately; opening runs in receiver.scope and ends with that scope.
        receiver.scope.launch(block = ExternalBrowserContentOpenerOpen(receiver, url))
    }
}
