/*
 * Describes a message row that carries messageId and geofenceId on top of the same thirteen
 * properties as MessageTable, but it does not extend that interface, so neither type can be passed
 * where the other is expected. Impl holds all fifteen values immutably and bases equality, hashing
 * and its text form on every one of them. messageId and geofenceId are declared only on Impl, so
 * code must hold the concrete class to read them.
 */
package app.beacon.storage

import com.welbemex.beacon.common.message.Message

/**
 * Non-null rules match MessageTable: only id, type and title are required.
 */
public interface MessagesByGeofenceId {
  public val id: String

  public val type: Message.MessageType

  /**
   * Times and minimumRecurringSeconds are whole seconds as Long and may each be null.
   */
  public val startTimestampSeconds: Long?

  public val endTimestampSeconds: Long?

  public val foregroundOnly: Long?

  public val triggerType: Message.Trigger.TriggerType?

  public val triggerDistanceMeters: Double?

  public val minimumRecurringSeconds: Long?

  public val title: String

  public val body: String?

  public val link: String?

  public val imageUrl: String?

  public val imageDescription: String?

  public class Impl(
    override val id: String,
    override val type: Message.MessageType,
    override val startTimestampSeconds: Long?,
    override val endTimestampSeconds: Long?,
    override val foregroundOnly: Long?,
    override val triggerType: Message.Trigger.TriggerType?,
    override val triggerDistanceMeters: Double?,
    override val minimumRecurringSeconds: Long?,
    override val title: String,
    override val body: String?,
    override val link: String?,
    override val imageUrl: String?,
    override val imageDescription: String?,
    public val messageId: String,
    public val geofenceId: String,
  ) : MessagesByGeofenceId {
    // Two Impls with identical message fields but a different messageId or geofenceId compare
    // unequal, and a null field matches only null.
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      return other is Impl &&
          id == other.id &&
          type == other.type &&
          startTimestampSeconds == other.startTimestampSeconds &&
          endTimestampSeconds == other.endTimestampSeconds &&
          foregroundOnly == other.foregroundOnly &&
          triggerType == other.triggerType &&
          triggerDistanceMeters == other.triggerDistanceMeters &&
          minimumRecurringSeconds == other.minimumRecurringSeconds &&
          title == other.title &&
          body == other.body &&
          link == other.link &&
          imageUrl == other.imageUrl &&
          imageDescription == other.imageDescription &&
          messageId == other.messageId &&
          geofenceId == other.geofenceId
    }

    // Uses the same 31-based fold as MessageTable.Impl with messageId and geofenceId appended
    // last, so the same thirteen message values hash differently here; a null field still adds 0.
    override fun hashCode(): Int {
      var result = id.hashCode()
      result = result * 31 + type.hashCode()
      result = result * 31 + startTimestampSeconds.hashCode()
      result = result * 31 + endTimestampSeconds.hashCode()
      result = result * 31 + foregroundOnly.hashCode()
      result = result * 31 + triggerType.hashCode()
      result = result * 31 + triggerDistanceMeters.hashCode()
      result = result * 31 + minimumRecurringSeconds.hashCode()
      result = result * 31 + title.hashCode()
      result = result * 31 + body.hashCode()
      result = result * 31 + link.hashCode()
      result = result * 31 + imageUrl.hashCode()
      result = result * 31 + imageDescription.hashCode()
      result = result * 31 + messageId.hashCode()
      result = result * 31 + geofenceId.hashCode()
      return result
    }

    // The header printed is GetMessagesByGeofenceId.Impl rather than the class name, so logs show
    // that text.
    override fun toString(): String = """
    |GetMessagesByGeofenceId.Impl [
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
    |  geofenceId: $geofenceId
    |]
    """.trimMargin()
  }
}
