/*
 * Holds one beacon row: a uuid, optional major and minor identifiers, and a latitude and
 * longitude.
 */
package app.beacon.storage

/**
 * Representation of a beacon.
 */
interface BeaconTable {
    val uuid: String
    /**
     * Major and minor are nullable, so a row may carry the uuid alone.
     */
    val majorIdentifier: Long?
    val minorIdentifier: Long?
    val latitude: Double
    val longitude: Double

    data class BeaconTableImpl(
            override val uuid: String,
            override val majorIdentifier: Long?,
            override val minorIdentifier: Long?,
            override val latitude: Double,
            override val longitude: Double) : BeaconTable {

        /**
         * Prints under the label BeaconTable.Impl with one field per line, and trimMargin strips
         * everything up to each leading bar.
         */
        override fun toString(): String = """
            |BeaconTable.Impl [
            |  uuid: $uuid
            |  majorIdentifier: $majorIdentifier
            |  minorIdentifier: $minorIdentifier
            |  latitude: $latitude
            |  longitude: $longitude
            |]
            """.trimMargin()
    }
}
