/*
 * Pairs a ranged beacon with its region as a beacon event.
 */
package app.beacon.model

data class RangeEventPayload(
    val beacon: Beacon, val region: Region
) : BeaconEventPayload()
