/*
 * Declares message storage: a single insert that may return a row id, plus bulk insert and
 * replace.
 */
package e.j.b.c.repository

import com.welbemex.beacon.common.message.Message

interface BeaconDao {
    fun insertBeacon(beacon: Message): Long?

    fun replaceBeacons(beacons: Collection<Message>)

    fun insertBeacons(beacons: Collection<Message>)
}
