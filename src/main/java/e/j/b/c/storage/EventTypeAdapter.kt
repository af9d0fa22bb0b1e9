package e.j.b.c.storage

import com.welbemex.beacon.message.Message2
import e.k.b.a

class EventTypeAdapter : a<Message2.Trigger.TriggerType, String> {
    /**
     * Values are stored by name. valueOf throws IllegalArgumentException for any stored string
     * that is not a constant name.
     */
    override fun a(databaseValue: String) = Message2.Trigger.TriggerType.valueOf(databaseValue)

    override fun encode(value: Message2.Trigger.TriggerType) = value.name
}
