/*
 * Implements BeaconStore over a SqlDriver by running fixed SQL against message, beacon, geofence,
 * link and update-time tables. Reads return SQLDelight Query objects whose mappers turn cursor
 * columns into row types through the row factory objects, decoding MessageType and TriggerType
 * through the database adapters. Each Query subscribes to one of the CopyOnWriteArrayList listener
 * lists. Each write runs its statement, then calls notifyQueries with the same identifier and with
 * the lists, reached through database.table, whose results it may change, so subscribed queries
 * re-run.
 */
package com.welbemex.beacon.campaign.db

import app.beacon.storage.BeaconStore
import app.beacon.storage.BeaconTable
import app.beacon.storage.GeofenceTable
import app.beacon.storage.MessageTable
import app.beacon.storage.MessagesByBeaconValues
import app.beacon.storage.MessagesByGeofenceId
import app.beacon.storage.UpdateTimeQuery
import com.welbemex.beacon.common.message.Message.MessageType
import com.welbemex.beacon.common.message.Message.Trigger
import app.beacon.sdk.core.store.table.MessageTable as CampaignDb
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import java.util.concurrent.CopyOnWriteArrayList

class CampaignQueries(
  val database: CampaignDb,
  val driver: SqlDriver,
) : TransacterImpl(driver), BeaconStore {
  /**
   * Queries on the UpdateTime row register here, and deleteBeacon notifies this list after
   * writing. CopyOnWriteArrayList lets listeners be added or removed while a notification is
   * iterating over the list.
   */
  val updateTimeListeners: MutableList<Query<*>> = CopyOnWriteArrayList()

  /**
   * Creates a new Query on every access that reads timestampSeconds from the UpdateTime row with
   * id 1, the same row deleteBeacon writes. An empty result means no row with id 1 exists yet, and
   * a stored NULL maps to a null timestamp.
   */
  public override val beacons: Query<UpdateTimeQuery> get() {
    val mapper = UpdateTimeRowFactory
    return Query(
      1930000068,
      updateTimeListeners,
      driver,
      "Campaign.sq",
      "getUpdateTime",
      """SELECT UpdateTime.timestampSeconds FROM UpdateTime WHERE id = 1""",
    ) { cursor ->
      mapper(
        cursor.getLong(0),
      )
    }
  }

  /**
   * Notified by insertMessage and clearGeofences, the methods here that change MessageTable.
   */
  val messageListeners: MutableList<Query<*>> = CopyOnWriteArrayList()

  /**
   * Subscription list for the messages query, notified whenever MessageTable rows are inserted or
   * deleted here.
   */
  val allMessagesListeners: MutableList<Query<*>> = CopyOnWriteArrayList()

  /**
   * Reads every MessageTable row, with positions 0–12 in the table's column order. The `!!` on id,
   * type and title throws if those columns hold NULL, while the trigger type is decoded only when
   * present.
   */
  public override val messages: Query<MessageTable> get() {
    val mapper = MessageRowFactory
    return Query(
      -3859393,
      allMessagesListeners,
      driver,
      "Campaign.sq",
      "getAllMessages",
      """SELECT * FROM MessageTable""",
    ) { cursor ->
      mapper(
        cursor.getString(0)!!,
        database.adapter.typeAdapter.decode(cursor.getString(1)!!),
        cursor.getLong(2),
        cursor.getLong(3),
        cursor.getLong(4),
        cursor.getString(5)?.let { database.adapter.triggerTypeAdapter.decode(it) },
        cursor.getDouble(6),
        cursor.getLong(7),
        cursor.getString(8)!!,
        cursor.getString(9),
        cursor.getString(10),
        cursor.getString(11),
        cursor.getString(12),
      )
    }
  }

  /**
   * Notified by insertBeaconLocation and clearMessages, the two methods that change BeaconTable.
   */
  val beaconListeners: MutableList<Query<*>> = CopyOnWriteArrayList()

  /**
   * Lists the beacons linked to one message by joining BeaconTable to MessageBeaconTable on all
   * three beacon key columns. It registers on beaconMessageListeners, so link or beacon writes
   * re-run it.
   */
  public inner class BeaconsByMessageQuery<out T : Any>(
    public val messageId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(beaconMessageListeners, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(
      -1183173046,
      """
      |SELECT uuid, majorIdentifier, minorIdentifier, latitude, longitude FROM BeaconTable
      |    INNER JOIN MessageBeaconTable ON BeaconTable.uuid = MessageBeaconTable.beaconUuid
      |        AND BeaconTable.majorIdentifier = MessageBeaconTable.beaconMajorIdentifier
      |        AND BeaconTable.minorIdentifier = MessageBeaconTable.beaconMinorIdentifier
      |    WHERE MessageBeaconTable.messageId = ?1
      """.trimMargin(),
      1
    ) {
      bindString(1, messageId)
    }

    // Label shown when the query is printed, naming the .sq file and the statement.
    override fun toString(): String = "Campaign.sq:getBeaconsByMessageId"
  }

  /**
   * SELECT * returns MessageTable, MessageBeaconTable and BeaconTable columns in join order. The
   * mapper treats positions 0–12 as message columns, 13–16 as the link row and 17–21 as the beacon
   * row, so changing any of these tables' columns shifts the indices below. For example, index 20
   * is BeaconTable's fourth column, read with getDouble and `!!`.
   */
  public override fun getMessagesByBeacon(
    uuid: String,
    majorIdentifier: Long?,
    minorIdentifier: Long?,
    timestampSeconds: Long?,
  ): Query<MessagesByBeaconValues> =
      MessagesByBeaconQuery(uuid, majorIdentifier, minorIdentifier, timestampSeconds) { cursor ->
    FullMessageRowFactory(
      cursor.getString(0)!!,
      database.adapter.typeAdapter.decode(cursor.getString(1)!!),
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getString(5)?.let { database.adapter.triggerTypeAdapter.decode(it) },
      cursor.getDouble(6),
      cursor.getLong(7),
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13)!!,
      cursor.getString(14)!!,
      cursor.getLong(15),
      cursor.getLong(16),
      cursor.getString(17)!!,
      cursor.getLong(18),
      cursor.getLong(19),
      cursor.getDouble(20)!!,
      cursor.getDouble(21)!!,
    )
  }

  /**
   * Holds the four filter values and registers on messageBeaconListeners, which message, link and
   * beacon writes all notify.
   */
  public inner class MessagesByBeaconQuery<out T : Any>(
    public val uuid: String,
    public val majorIdentifier: Long?,
    public val minorIdentifier: Long?,
    public val timestampSeconds: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(messageBeaconListeners, mapper) {
    // NULL never matches with "=", so missing identifiers are compared with IS
    override fun execute(): SqlCursor = driver.executeQuery(
      null,
      ("""
      |SELECT * FROM MessageTable
      |    INNER JOIN MessageBeaconTable ON MessageTable.id = MessageBeaconTable.messageId
      |    INNER JOIN BeaconTable ON MessageBeaconTable.beaconUuid = BeaconTable.uuid
      |        AND MessageBeaconTable.beaconMajorIdentifier = BeaconTable.majorIdentifier
      |        AND MessageBeaconTable.beaconMinorIdentifier = BeaconTable.minorIdentifier
      |    WHERE BeaconTable.uuid = ?1 AND BeaconTable.majorIdentifier """
      + (if (majorIdentifier == null) "IS" else "=") + """ ?2 AND BeaconTable.minorIdentifier """ +
      (if (minorIdentifier != null) "=" else "IS") + """ ?3
      |            AND (
      |                -- ?4 is timestamp, so if it's not null, compare to startTimestampSeconds and endTimestampSeconds
      |                ?4 IS NULL OR (
      |                    (MessageTable.startTimestampSeconds IS NULL OR MessageTable.startTimestampSeconds <= ?4)
      |                    AND (MessageTable.endTimestampSeconds IS NULL OR MessageTable.endTimestampSeconds > ?4)
      |                )
      |            )
      |    GROUP BY MessageTable.id
      """).trimMargin(),
      4
    ) {
      // The SQL text is rebuilt on each execute and passed with a null identifier because its IS
      // or = form depends on the values. For example, major null and minor 7 gives
      // `majorIdentifier IS ?2 AND minorIdentifier = ?3`. With ?4 = 100, a message with start 100
      // and end 100 is excluded, since start is inclusive and end exclusive, and a NULL bound on
      // either side leaves that side open. GROUP BY keeps one row per message id.
      bindString(1, uuid)
      bindLong(2, majorIdentifier)
      bindLong(3, minorIdentifier)
      // A null timestampSeconds binds NULL to ?4, so `?4 IS NULL` holds and no time filtering is
      // applied.
      bindLong(4, timestampSeconds)
    }

    override fun toString(): String = "Campaign.sq:getMessagesByBeaconValues"
  }

  /**
   * Subscription list for BeaconsByMessageQuery, notified by insertBeacon, insertBeaconLocation
   * and clearMessages.
   */
  val beaconMessageListeners: MutableList<Query<*>> = CopyOnWriteArrayList()

  /**
   * Uses a plain INSERT, unlike the other writes here, so it never replaces an existing row, and a
   * key clash is left to the table's constraints. The type is stored as its encoded string, and
   * triggerType is encoded only when non-null and bound as NULL otherwise.
   */
  public override fun insertMessage(
    id: String,
    type: MessageType,
    startTimestampSeconds: Long?,
    endTimestampSeconds: Long?,
    foregroundOnly: Long?,
    triggerType: Trigger.TriggerType?,
    triggerDistanceMeters: Double?,
    minimumRecurringSeconds: Long?,
    title: String,
    body: String?,
    link: String?,
    imageUrl: String?,
    imageDescription: String?,
  ) {
    driver.execute(
      1007776654,
      """
          |INSERT INTO MessageTable (id, type, startTimestampSeconds, endTimestampSeconds, foregroundOnly,
          |        triggerType, triggerDistanceMeters, minimumRecurringSeconds, title, body, link, imageUrl,
          |        imageDescription)
          |    VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13)
          """.trimMargin(),
      13
    ) {
      bindString(1, id)
      bindString(2, database.adapter.typeAdapter.encode(type))
      bindLong(3, startTimestampSeconds)
      bindLong(4, endTimestampSeconds)
      bindLong(5, foregroundOnly)
      bindString(6, triggerType?.let { database.adapter.triggerTypeAdapter.encode(it) })
      bindDouble(7, triggerDistanceMeters)
      bindLong(8, minimumRecurringSeconds)
      bindString(9, title)
      bindString(10, body)
      bindString(11, link)
      bindString(12, imageUrl)
      bindString(13, imageDescription)
    }
    // Notifies every list whose queries read MessageTable. Inside a transaction, SQLDelight holds
    // this notification until the transaction ends.
    notifyQueries(1007776654) {
      database.table.messageListeners + database.table.allMessagesListeners +
          database.table.messageBeaconListeners + database.table.messageGeofenceListeners
    }
  }

  /**
   * Lists the geofences linked to a message through MessageGeofenceTable. It registers on
   * geofenceMessageListeners, which insertGeofence, clear and markMessageSent notify.
   */
  public inner class GeofencesByMessageQuery<out T : Any>(
    public val messageId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(geofenceMessageListeners, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(
      -939028474,
      """
      |SELECT id, latitude, longitude, radius FROM GeofenceTable
      |    INNER JOIN MessageGeofenceTable ON GeofenceTable.id = MessageGeofenceTable.geofenceId
      |    WHERE MessageGeofenceTable.messageId = ?1
      """.trimMargin(),
      1
    ) {
      bindString(1, messageId)
    }

    override fun toString(): String = "Campaign.sq:getGeofencesByMessageId"
  }

  /**
   * Applies the same time window as the beacon variant, with ?2 as the timestamp: start is
   * inclusive, end exclusive, a NULL bound leaves that side open, and a NULL ?2 applies no filter.
   * GROUP BY returns each message id once. It registers on messageGeofenceListeners, notified by
   * message writes and markMessageSent.
   */
  public inner class MessagesByGeofenceQuery<out T : Any>(
    public val geofenceId: String,
    public val timestampSeconds: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(messageGeofenceListeners, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(
      813255148,
      """
      |SELECT * FROM MessageTable
      |    INNER JOIN MessageGeofenceTable ON MessageTable.id = MessageGeofenceTable.messageId
      |    WHERE MessageGeofenceTable.geofenceId = ?1
      |            AND (
      |                -- ?2 is timestamp, so if it's not null, compare to startTimestampSeconds and endTimestampSeconds
      |                ?2 IS NULL OR (
      |                    (MessageTable.startTimestampSeconds IS NULL OR MessageTable.startTimestampSeconds <= ?2)
      |                    AND (MessageTable.endTimestampSeconds IS NULL OR MessageTable.endTimestampSeconds > ?2)
      |                )
      |            )
      |    GROUP BY MessageTable.id
      """.trimMargin(),
      2
    ) {
      bindString(1, geofenceId)
      bindLong(2, timestampSeconds)
    }

    override fun toString(): String = "Campaign.sq:getMessagesByGeofenceId"
  }

  /**
   * Takes a message id and returns the beacons linked to it through BeaconsByMessageQuery.
   * Latitude and longitude are read with `!!`, so a NULL in either throws while mapping.
   */
  public override fun getBeaconByUuid(messageId: String): Query<BeaconTable> {
    val mapper = BeaconRowFactory
    return BeaconsByMessageQuery(messageId) { cursor ->
      mapper(
        cursor.getString(0)!!,
        cursor.getLong(1),
        cursor.getLong(2),
        cursor.getDouble(3)!!,
        cursor.getDouble(4)!!,
      )
    }
  }

  /**
   * Writes timestampSeconds into the UpdateTime row with id 1, the row the beacons property reads,
   * replacing any conflicting row. Only updateTimeListeners is notified, so no other table's
   * queries re-run.
   */
  public override fun deleteBeacon(timestampSeconds: Long?) {
    driver.execute(
      -1590836016,
      """INSERT OR REPLACE INTO UpdateTime VALUES (1, ?1)""",
      1
    ) {
      bindLong(1, timestampSeconds)
    }
    notifyQueries(-1590836016) {
      database.table.updateTimeListeners
    }
  }

  /**
   * Removes all GeofenceTable rows and notifies the geofence and geofence-by-message lists.
   * messageGeofenceListeners is not notified here.
   */
  public override fun clear() {
    driver.execute(
      705789070,
      """DELETE FROM GeofenceTable""",
      0
    )
    notifyQueries(705789070) {
      database.table.geofenceListeners + database.table.geofenceMessageListeners
    }
  }

  /**
   * Removes all MessageTable rows and notifies the same four lists as insertMessage.
   */
  public override fun clearGeofences() {
    driver.execute(
      1323354705,
      """DELETE FROM MessageTable""",
      0
    )
    notifyQueries(1323354705) {
      database.table.messageListeners + database.table.allMessagesListeners +
          database.table.messageBeaconListeners + database.table.messageGeofenceListeners
    }
  }

  /**
   * Removes all BeaconTable rows and notifies the same three lists as insertBeaconLocation.
   */
  public override fun clearMessages() {
    driver.execute(
      -869908726,
      """DELETE FROM BeaconTable""",
      0
    )
    notifyQueries(-869908726) {
      database.table.beaconListeners + database.table.beaconMessageListeners + database.table.messageBeaconListeners
    }
  }

  /**
   * Inserts a GeofenceTable row, or replaces the conflicting row on a uniqueness conflict, so
   * rewriting a key stores the new coordinates and radius.
   */
  public override fun insertGeofence(
    id: String,
    latitude: Double,
    longitude: Double,
    radius: Double,
  ) {
    driver.execute(
      -817018663,
      """INSERT OR REPLACE INTO GeofenceTable (id, latitude, longitude, radius) VALUES (?1, ?2, ?3, ?4)""",
      4
    ) {
      bindString(1, id)
      bindDouble(2, latitude)
      bindDouble(3, longitude)
      bindDouble(4, radius)
    }
    notifyQueries(-817018663) {
      database.table.geofenceListeners + database.table.geofenceMessageListeners
    }
  }

  /**
   * Adds a MessageGeofenceTable link between messageId and geofenceId. OR REPLACE makes a
   * uniqueness conflict replace the old row instead of failing, and both geofence-message and
   * message-geofence lists are notified.
   */
  public override fun markMessageSent(messageId: String, geofenceId: String) {
    driver.execute(
      140752174,
      """INSERT OR REPLACE INTO MessageGeofenceTable (messageId, geofenceId) VALUES (?1, ?2)""",
      2
    ) {
      bindString(1, messageId)
      bindString(2, geofenceId)
    }
    notifyQueries(140752174) {
      database.table.geofenceMessageListeners + database.table.messageGeofenceListeners
    }
  }

  /**
   * Writes a MessageBeaconTable link from messageId to a beacon key. The two identifier columns
   * are nullable, and a null is bound as SQL NULL.
   */
  public override fun insertBeacon(
    messageId: String,
    beaconUuid: String,
    beaconMajorIdentifier: Long?,
    beaconMinorIdentifier: Long?,
  ) {
    driver.execute(
      1711327602,
      """
          |INSERT OR REPLACE
          |    INTO MessageBeaconTable (messageId, beaconUuid, beaconMajorIdentifier, beaconMinorIdentifier)
          |    VALUES (?1, ?2, ?3, ?4)
          """.trimMargin(),
      4
    ) {
      bindString(1, messageId)
      bindString(2, beaconUuid)
      bindLong(3, beaconMajorIdentifier)
      bindLong(4, beaconMinorIdentifier)
    }
    notifyQueries(1711327602) {
      database.table.beaconMessageListeners + database.table.messageBeaconListeners
    }
  }

  /**
   * Stores a beacon's position under uuid and the two identifiers. Links are added separately by
   * insertBeacon, so the two writes can come in either order, and the inner joins return a beacon
   * only once both rows exist.
   */
  public override fun insertBeaconLocation(
    uuid: String,
    majorIdentifier: Long?,
    minorIdentifier: Long?,
    latitude: Double,
    longitude: Double,
  ) {
    driver.execute(
      1795247069,
      """INSERT OR REPLACE INTO BeaconTable (uuid, majorIdentifier, minorIdentifier, latitude, longitude) VALUES (?1, ?2, ?3, ?4, ?5)""",
      5
    ) {
      bindString(1, uuid)
      bindLong(2, majorIdentifier)
      bindLong(3, minorIdentifier)
      bindDouble(4, latitude)
      bindDouble(5, longitude)
    }
    notifyQueries(1795247069) {
      database.table.beaconListeners + database.table.beaconMessageListeners +
          database.table.messageBeaconListeners
    }
  }

  /**
   * Takes a geofence id and an optional timestamp and returns the messages linked to that
   * geofence. Columns 13 and 14 are the MessageGeofenceTable columns that follow the thirteen
   * message columns, read with `!!`.
   */
  public override fun getBeaconRecord(
    geofenceId: String,
    timestampSeconds: Long?,
  ): Query<MessagesByGeofenceId> {
    val mapper = ExtendedMessageRowFactory
    return MessagesByGeofenceQuery(geofenceId, timestampSeconds) { cursor ->
      mapper(
        cursor.getString(0)!!,
        database.adapter.typeAdapter.decode(cursor.getString(1)!!),
        cursor.getLong(2),
        cursor.getLong(3),
        cursor.getLong(4),
        cursor.getString(5)?.let { database.adapter.triggerTypeAdapter.decode(it) },
        cursor.getDouble(6),
        cursor.getLong(7),
        cursor.getString(8)!!,
        cursor.getString(9),
        cursor.getString(10),
        cursor.getString(11),
        cursor.getString(12),
        cursor.getString(13)!!,
        cursor.getString(14)!!,
      )
    }
  }

  /**
   * Notified by insertGeofence and clear, the methods that change GeofenceTable.
   */
  val geofenceListeners: MutableList<Query<*>> = CopyOnWriteArrayList()

  /**
   * Returns the geofences linked to messageId, reading all four columns with `!!`, so any NULL
   * throws while mapping.
   */
  public override fun getGeofence(messageId: String): Query<GeofenceTable> {
    val mapper = GeofenceRowFactory
    return GeofencesByMessageQuery(messageId) { cursor ->
      mapper(
        cursor.getString(0)!!,
        cursor.getDouble(1)!!,
        cursor.getDouble(2)!!,
        cursor.getDouble(3)!!,
      )
    }
  }

  /**
   * Subscription list of GeofencesByMessageQuery.
   */
  val geofenceMessageListeners: MutableList<Query<*>> = CopyOnWriteArrayList()

  /**
   * Subscription list of MessagesByBeaconQuery.
   */
  val messageBeaconListeners: MutableList<Query<*>> = CopyOnWriteArrayList()

  /**
   * Subscription list of MessagesByGeofenceQuery.
   */
  val messageGeofenceListeners: MutableList<Query<*>> = CopyOnWriteArrayList()
}
