package e.j.b.c.repository

import com.welbemex.beacon.message.Message2

interface BeaconDao {
    /**
     * The result is nullable, so callers must handle a missing id.
     */
    fun insertBeacon(beacon: Message2): Long?

    fun replaceBeacons(beacons: Collection<Message2>)

    fun insertBeacons(beacons: Collection<Message2>)
}
