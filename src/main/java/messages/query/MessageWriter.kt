/*
 * A coroutine contract for storing one message at a time.
 */
package messages.query

import com.welbemex.beacon.common.message.Message

interface MessageWriter {
    suspend fun write(message: Message)
}
