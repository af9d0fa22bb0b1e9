/*
 * Describes a message row as read by beacon: its type, time window, trigger settings and display
 * text. The interface exposes only the message columns. Its implementation also carries the beacon
 * columns joined to them, so one object holds the message, the beacon it was matched through and
 * that beacon's location. BeaconStore.getMessagesByBeacon returns rows of this type.
 */
package app.beacon.storage

import com.welbemex.beacon.common.message.Message.Trigger.TriggerType
import com.welbemex.beacon.common.message.Message.MessageType

/**
 * Callers that hold the interface type see only the thirteen message fields. The four beacon-link
 * fields and the five location fields exist only on MessagesByBeaconValuesImpl.
 */
interface MessagesByBeaconValues {
    /**
     * The message id is a string, and the implementation also keeps a separate messageId field
     * alongside it.
     */
    val id: String
    /**
     * The type is required, while trigger type and trigger distance may be null.
     */
    val type: MessageType
    /**
     * Start, end and recurring intervals are counted in seconds, and each may be null.
     * foregroundOnly is typed Long? rather than Boolean.
     */
    val startTimestampSeconds: Long?
    val endTimestampSeconds: Long?
    val foregroundOnly: Long?
    val triggerType: TriggerType?
    val triggerDistanceMeters: Double?
    val minimumRecurringSeconds: Long?
    val title: String
    /**
     * Only title is required among the display fields. Body, link, image URL and image description
     * may all be null.
     */
    val body: String?
    val link: String?
    val imageUrl: String?
    val imageDescription: String?

    data class MessagesByBeaconValuesImpl(
            override val id: String,
            override val type: MessageType,
            override val startTimestampSeconds: Long?,
            override val endTimestampSeconds: Long?,
            override val foregroundOnly: Long?,
            override val triggerType: TriggerType?,
            override val triggerDistanceMeters: Double?,
            override val minimumRecurringSeconds: Long?,
            override val title: String,
            override val body: String?,
            override val link: String?,
            override val imageUrl: String?,
            override val imageDescription: String?,
            val messageId: String,
            val beaconUuid: String,
            val beaconMajorIdentifier: Long?,
            val beaconMinorIdentifier: Long?,
            val uuid: String,
            val majorIdentifier: Long?,
            val minorIdentifier: Long?,
            val latitude: Double,
            val longitude: Double) : MessagesByBeaconValues {

        // Prints all twenty-two fields under the label GetMessagesByBeaconValues.Impl, so its text
        // differs from the class name. Data class equality also compares all twenty-two fields,
        // including the beacon and location ones.
        override fun toString(): String = """
            |GetMessagesByBeaconValues.Impl [
            |  id: $id
            |  type: $type
            |  startTimestampSeconds: $startTimestampSeconds
            |  endTimestampSeconds: $endTimestampSeconds
            |  foregroundOnly: $foregroundOnly
            |  triggerType: $triggerType
            |  triggerDistanceMeters: $triggerDistanceMeters
            |  minimumRecurringSeconds: $minimumRecurringSeconds
            |  title: $title
            |  body: $body
            |  link: $link
            |  imageUrl: $imageUrl
            |  imageDescription: $imageDescription
            |  messageId: $messageId
            |  beaconUuid: $beaconUuid
            |  beaconMajorIdentifier: $beaconMajorIdentifier
            |  beaconMinorIdentifier: $beaconMinorIdentifier
            |  uuid: $uuid
            |  majorIdentifier: $majorIdentifier
            |  minorIdentifier: $minorIdentifier
            |  latitude: $latitude
            |  longitude: $longitude
            |]
            """.trimMargin()
    }

}
