/*
 * Beacon model whose factory normalises input: the UUID is lowercased, and identifiers outside
 * 1..65535 become null.
 */
package app.beacon.model

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class Beacon(
    val uuid: String,
    val majorIdentifier: Int?,
    val minorIdentifier: Int?,
    val latitude: Double,
    val longitude: Double
) : Parcelable {

    /**
     * Declared outside the constructor, so distance is left out of equals, hashCode, copy and
     * parcelling; an unparcelled beacon has null distance.
     */
    @IgnoredOnParcel
    var distance: Float? = null

    companion object {

        fun create(
            uuid: String,
            majorIdentifier: Int?,
            minorIdentifier: Int?,
            latitude: Double = 0.toDouble(),
            longitude: Double = 0.toDouble(),
            distance: Float? = null
        ): Beacon {
            return Beacon(
                uuid = uuid.toLowerCase(),
                majorIdentifier = if (isValidIdentifier(majorIdentifier)) majorIdentifier else null,
                minorIdentifier = if (isValidIdentifier(minorIdentifier)) minorIdentifier else null,
                latitude = latitude,
                longitude = longitude
            ).apply {
                this.distance = distance
            }
        }

        /**
         * For example, null, 0 or 70000 give false, while 42 gives true.
         */
        fun isValidIdentifier(identifier: Int?) = identifier != null && identifier in 1..65535
    }
}
