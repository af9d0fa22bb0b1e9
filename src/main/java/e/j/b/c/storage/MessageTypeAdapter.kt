package e.j.b.c.storage

import com.welbemex.beacon.message.Message2
import e.k.b.a

class MessageTypeAdapter : a<Message2.MessageType, String> {
    /**
     * Values are stored by enum name. valueOf throws on an unknown name, so renaming a constant
     * breaks stored rows.
     */
    override fun a(databaseValue: String) = Message2.MessageType.valueOf(databaseValue)

    override fun encode(value: Message2.MessageType) = value.name
}
