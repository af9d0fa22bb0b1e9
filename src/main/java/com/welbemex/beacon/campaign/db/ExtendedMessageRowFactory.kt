/*
 * Builds a MessagesByGeofenceId row from fifteen positional values: the thirteen message columns
 * followed by two non-null link strings, forwarded to Impl in the same order.
 */
package com.welbemex.beacon.campaign.db

import app.beacon.storage.MessagesByGeofenceId
import com.welbemex.beacon.common.message.Message.MessageType
import com.welbemex.beacon.common.message.Message.Trigger.TriggerType

internal object ExtendedMessageRowFactory : Function15<
  String, MessageType, Long?, Long?,
  Long?, TriggerType?, Double?,
  Long?, String, String?,
  String?, String?, String?,
  String, String, MessagesByGeofenceId> {
  override operator fun invoke(
      p1: String,
      p2: MessageType,
      p3: Long?,
      p4: Long?,
      p5: Long?,
      p6: TriggerType?,
      p7: Double?,
      p8: Long?,
      p9: String,
      p10: String?,
      p11: String?,
      p12: String?,
      p13: String?,
      p14: String,
      p15: String
  ): MessagesByGeofenceId {
    // The arguments must arrive in cursor column order, since Impl receives them positionally with
    // no reordering.
    return MessagesByGeofenceId.Impl(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15)
  }
}
