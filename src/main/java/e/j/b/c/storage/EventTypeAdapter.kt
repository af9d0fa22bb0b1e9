/*
 * A SQLDelight column adapter that stores a trigger type under its enum constant name.
 */
package e.j.b.c.storage

import com.welbemex.beacon.common.message.Message
import com.squareup.sqldelight.ColumnAdapter

class EventTypeAdapter : ColumnAdapter<Message.Trigger.TriggerType, String> {
    /**
     * A stored name that matches no constant makes valueOf throw.
     */
    override fun decode(databaseValue: String) = Message.Trigger.TriggerType.valueOf(databaseValue)

    override fun encode(value: Message.Trigger.TriggerType) = value.name
}
