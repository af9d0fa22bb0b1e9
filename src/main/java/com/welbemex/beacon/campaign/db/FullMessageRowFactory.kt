/*
 * Builds a MessagesByBeaconValues row from twenty-two positional values: thirteen message columns,
 * four link columns and five beacon columns, in the order getMessagesByBeacon reads them from the
 * cursor.
 */
package com.welbemex.beacon.campaign.db

import app.beacon.storage.MessagesByBeaconValues
import com.welbemex.beacon.common.message.Message.MessageType
import com.welbemex.beacon.common.message.Message.Trigger.TriggerType

internal object FullMessageRowFactory : Function22<
  String, MessageType, Long?, Long?,
  Long?, TriggerType?, Double?,
  Long?, String, String?,
  String?, String?, String?,
  String, String, Long?,
  Long?, String, Long?, Long?,
  Double, Double, MessagesByBeaconValues> {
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
      p15: String,
      p16: Long?,
      p17: Long?,
      p18: String,
      p19: Long?,
      p20: Long?,
      p21: Double,
      p22: Double
  ): MessagesByBeaconValues {
    // p1 through p22 are forwarded unchanged, so swapping two arguments of the same type, such as
    // p21 and p22, would still compile but put the values in the wrong fields.
    return MessagesByBeaconValues.MessagesByBeaconValuesImpl(
        p1,
        p2,
        p3,
        p4,
        p5,
        p6,
        p7,
        p8,
        p9,
        p10,
        p11,
        p12,
        p13,
        p14,
        p15,
        p16,
        p17,
        p18,
        p19,
        p20,
        p21,
        p22
    )
  }
}
