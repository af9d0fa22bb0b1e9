/*
 * Holds one geofence row: a string id, a centre latitude and longitude, and a radius.
 */
package app.beacon.storage

/**
 * Representation of a geofence.
 */
interface GeofenceTable {
    val id: String
    val latitude: Double
    val longitude: Double
    val radius: Double

    /**
     * Being a data class, two instances are equal only when all four fields match.
     */
    data class GeofenceTableImpl(
            override val id: String,
            override val latitude: Double,
            override val longitude: Double,
            override val radius: Double) : GeofenceTable {

        /**
         * Uses the label GeofenceTable.Impl, with trimMargin removing the bars that mark each
         * line's start.
         */
        override fun toString(): String = """
            |GeofenceTable.Impl [
            |  id: $id
            |  latitude: $latitude
            |  longitude: $longitude
            |  radius: $radius
            |]
            """.trimMargin()
    }
}
