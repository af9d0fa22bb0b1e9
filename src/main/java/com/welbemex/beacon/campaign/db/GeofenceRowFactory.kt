/*
 * Builds a GeofenceTable row from an id and three doubles, forwarded in cursor column order to
 * GeofenceTableImpl.
 */
package com.welbemex.beacon.campaign.db

import app.beacon.storage.GeofenceTable

internal object GeofenceRowFactory : Function4<
  String, Double, Double,
  Double, GeofenceTable> {
  override operator fun invoke(
      p1: String,
      p2: Double,
      p3: Double,
      p4: Double
  ): GeofenceTable {
    return GeofenceTable.GeofenceTableImpl(p1, p2, p3, p4)
  }
}
