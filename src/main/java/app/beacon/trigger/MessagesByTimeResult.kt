package app.beacon.trigger

import com.welbemex.beacon.message.Message2

/**
 * Groups messages into past, present and future collections, each of which may be empty.
 */
internal data class MessagesByTimeResult(
    val past: Collection<Message2>,
    val present: Collection<Message2>,
    val future: Collection<Message2>,
)
