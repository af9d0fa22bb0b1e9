package com.welbemex.beacon

import app.filter.ItemFilter
import com.welbemex.beacon.common.message.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import messages.query.MessageWriter

/**
 * Decorator around an [ItemFilter] that logs every message accepted by the
 * inner handler.
 *
 * @param messageLogApi The logging component to which the displayed
 *  messages should be logged.
 *
 * @param innerMessageUiHandler The actual handler that does the
 *  displaying logic.
 *
 * @param coroutineScope The [CoroutineScope] on which the messages logs
 *  should be written.
 */
internal class LoggingMessageUiHandler(
    private val messageLogApi: MessageWriter,
    private val innerMessageUiHandler: ItemFilter,
    private val coroutineScope: CoroutineScope,
) : ItemFilter {
    override fun matches(message: Message): Boolean {
        val didMessagePassFilters = innerMessageUiHandler.matches(message)
        if (didMessagePassFilters) {
            // The write runs asynchronously, so matches returns without waiting for the log, and
            // only messages the inner handler accepted are logged.
            coroutineScope.launch {
                messageLogApi.write(message)
            }
        }
        // The inner result is returned unchanged, so logging never alters which messages pass.
        return didMessagePassFilters
    }
}
