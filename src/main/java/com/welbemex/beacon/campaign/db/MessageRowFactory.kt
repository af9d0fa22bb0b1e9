/*
 * Builds a MessageTable row from the thirteen message columns in table order, for use by the
 * messages query.
 */
package com.welbemex.beacon.campaign.db

import app.beacon.storage.MessageTable
import com.welbemex.beacon.common.message.Message.MessageType
import com.welbemex.beacon.common.message.Message.Trigger.TriggerType

internal object MessageRowFactory : Function13<
  String, MessageType, Long?, Long?,
  Long?, TriggerType?, Double?,
  Long?, String, String?,
  String?, String?, String?,
  MessageTable> {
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
      p13: String?
  ): MessageTable {
    // Several adjacent parameters share a type, such as p3 to p5, so only argument order keeps the
    // start, end and flag values in their proper fields.
    return MessageTable.Impl(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13)
  }
}
