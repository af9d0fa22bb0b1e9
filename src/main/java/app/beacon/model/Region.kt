/*
 * Region identified by id, beacon UUID and optional major/minor identifiers.
 */
package app.beacon.model

data class Region(
    val id: String,
    val beaconUuid: String,
    val beaconMajorId: Int?,
    val beaconMinorId: Int?
)
