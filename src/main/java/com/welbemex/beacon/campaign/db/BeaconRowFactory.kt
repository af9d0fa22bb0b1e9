/*
 * Builds a BeaconTable row from the five beacon columns, passing them to BeaconTableImpl in the
 * same positional order.
 */
package com.welbemex.beacon.campaign.db

import app.beacon.storage.BeaconTable

internal object BeaconRowFactory : Function5<
  String, Long?, Long?,
  Double, Double, BeaconTable> {
  override operator fun invoke(
      p1: String,
      p2: Long?,
      p3: Long?,
      p4: Double,
      p5: Double
  ): BeaconTable {
    return BeaconTable.BeaconTableImpl(p1, p2, p3, p4, p5)
  }
}
