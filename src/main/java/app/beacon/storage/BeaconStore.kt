/*
 * Declares storage for beacons, geofences, messages and beacon locations. Writes are plain calls,
 * while reads come back as SQLDelight Query objects that run only when the caller executes them.
 * Callers insert rows, read them back by id or uuid, record a sent message with markMessageSent,
 * and reset state with the clear methods.
 */
package app.beacon.storage

import com.welbemex.beacon.common.message.Message.Trigger.TriggerType
import com.welbemex.beacon.common.message.Message.MessageType
import com.squareup.sqldelight.Query

interface BeaconStore {

    fun clear()

    fun clearGeofences()

    fun clearMessages()

    /**
     * Inserts a beacon.
     */
    fun insertBeacon(id: String, uuid: String, majorIdentifier: Long?, minorIdentifier: Long?)

    /**
     * Inserts a geofence.
     */
    fun insertGeofence(id: String, latitude: Double, longitude: Double, radius: Double)

    /**
     * Inserts a message
     */
    fun insertMessage(id: String, type: MessageType, startTimestampSeconds: Long?, endTimestampSeconds: Long?, foregroundOnly: Long?, triggerType: TriggerType?, triggerDistanceMeters: Double?, minimumRecurringSeconds: Long?, title: String, body: String?, link: String?, imageUrl: String?, imageDescription: String?)

    /**
     * Deletes a beacon.
     */
    fun deleteBeacon(id: Long?)

    /**
     * Returns the geofence with the given id.
     */
    fun getGeofence(id: String): Query<GeofenceTable>

    /**
     * Returns the beacon with the given uuid.
     */
    fun getBeaconByUuid(uuid: String): Query<BeaconTable>

    /**
     * Inserts a beacon location.
     */
    fun insertBeaconLocation(uuid: String, majorIdentifier: Long?, minorIdentifier: Long?, latitude: Double, longitude: Double)

    /**
     * Takes a string id but returns MessagesByGeofenceId rows. The nullable threshold is given in
     * seconds.
     */
    fun getBeaconRecord(id: String, lastOccurrenceThreadholdSeconds: Long?): Query<MessagesByGeofenceId>

    fun markMessageSent(messageId: String, identifier: String)

    /**
     * The major and minor identifiers and the timestamp may be null. The returned rows carry both
     * message and beacon columns, as MessagesByBeaconValues shows.
     */
    fun getMessagesByBeacon(uuid: String, majorIdentifier: Long?, minorIdentifier: Long?, timestampSeconds: Long?): Query<MessagesByBeaconValues>

    /**
     * Exposed as properties, so each read gives back a Query rather than rows already loaded.
     */
    val beacons: Query<UpdateTimeQuery>

    val messages: Query<MessageTable>
}
