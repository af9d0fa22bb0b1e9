/*
 * Wraps one nullable seconds timestamp, compared, hashed and printed by that value alone.
 */
package app.beacon.storage

public interface UpdateTimeQuery {
  public val timestampSeconds: Long?

  public class Impl(
    override val timestampSeconds: Long?,
  ) : UpdateTimeQuery {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      return other is Impl &&
          timestampSeconds == other.timestampSeconds
    }

    // A null timestamp hashes to 0, the same as a stored 0.
    override fun hashCode(): Int = timestampSeconds.hashCode()

    override fun toString(): String = """
    |GetUpdateTime.Impl [
    |  timestampSeconds: $timestampSeconds
    |]
    """.trimMargin()
  }
}
