package e.j.b.c.repository

/**
 * Adds no members of its own to BeaconDataSource.
 */
interface LocalBeaconSource: BeaconDataSource
