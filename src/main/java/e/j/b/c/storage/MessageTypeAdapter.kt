/*
 * A SQLDelight column adapter that stores a message type under its enum name. Decoding an unknown
 * name throws.
 */
package e.j.b.c.storage

import com.welbemex.beacon.common.message.Message
import com.squareup.sqldelight.ColumnAdapter

class MessageTypeAdapter : ColumnAdapter<Message.MessageType, String> {
    override fun decode(databaseValue: String) = Message.MessageType.valueOf(databaseValue)

    override fun encode(value: Message.MessageType) = value.name
}
