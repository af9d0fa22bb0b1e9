/*
 * Orders AltBeacon beacons by ascending distance; non-Beacon elements fail the cast.
 */
package app.beacon.receiver

import org.altbeacon.beacon.Beacon

class BeaconDistanceComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int = compareValues((o1 as Beacon).distance, (o2 as Beacon).distance)
}
