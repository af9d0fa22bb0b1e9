/*
 * Holds one message record as read-only properties, of which only id, type and title are non-null.
 * Impl stores all thirteen values immutably and bases equality, hashing and its text form on every
 * one of them. Adapter bundles the two SQLDelight ColumnAdapters that convert the type and
 * triggerType values to and from String columns.
 */
package app.beacon.storage

import com.welbemex.beacon.common.message.Message
import com.squareup.sqldelight.ColumnAdapter

/**
 * Any class may implement this, but only Impl below supplies value-based equals, hashCode and
 * toString.
 */
public interface MessageTable {
  public val id: String

  public val type: Message.MessageType

  /**
   * Start, end and minimumRecurring values are whole seconds held as Long, not milliseconds.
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
  ) : MessageTable {
    override fun equals(other: Any?): Boolean {
      // Returning early for the same instance skips comparing all thirteen fields.
      if (this === other) return true
      // The is Impl test makes any other MessageTable implementation unequal to an Impl, even when
      // every value matches; among the fields, a null matches only null.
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
          imageDescription == other.imageDescription
    }

    // Folds each field in declaration order as result * 31 + field hash, with null fields adding 0
    // and Int overflow wrapping silently; if id hashes to 1 and type to 2, the value after the
    // type step is 1 * 31 + 2 = 33.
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
      return result
    }

    // trimMargin strips each line up to and including its leading bar, leaving one name: value
    // line per field inside brackets, and a null prints as null.
    override fun toString(): String = """
    |MessageTable.Impl [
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
    |]
    """.trimMargin()
  }

  /**
   * type and triggerType are the only fields whose type is not already Long, Double or String, so
   * only they need an adapter to map a value to its String column form and back.
   */
  public class Adapter(
    public val typeAdapter: ColumnAdapter<Message.MessageType, String>,
    public val triggerTypeAdapter: ColumnAdapter<Message.Trigger.TriggerType, String>,
  )
}
