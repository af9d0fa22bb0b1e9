/*
 * Holds messages split into past, present and future groups, as three separate collections.
 */
package app.beacon.trigger

import com.welbemex.beacon.common.message.Message

internal data class MessagesByTimeResult(
    val past: Collection<Message>,
    val present: Collection<Message>,
    val future: Collection<Message>,
)
