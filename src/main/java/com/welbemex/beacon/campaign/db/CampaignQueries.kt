package com.welbemex.beacon.campaign.db

import app.beacon.storage.BeaconStore
import app.beacon.storage.BeaconTable
import app.beacon.storage.GeofenceTable
import app.beacon.storage.MessageTable
import app.beacon.storage.MessagesByBeaconValues
import app.beacon.storage.MessagesByGeofenceId
import app.beacon.storage.UpdateTimeQuery
import com.welbemex.beacon.message.MessageType
import com.welbemex.beacon.message.Trigger
import com.welbemex.hid.d.g_2
import e.k.b.b_2
import e.k.b.e_2
import java.util.concurrent.CopyOnWriteArrayList

class CampaignQueries(
  val database: CampaignDb,
  val driver: e.k.b.g.b_2,
) : e_2(driver), BeaconStore {
  /**
   * CopyOnWriteArrayList allows listeners to be added or removed while another thread iterates the
   * list. Every change copies the backing array.
   */
  val updateTimeListeners: MutableList<b_2<*>> = CopyOnWriteArrayList()

  /**
   * Reads the single UpdateTime row, id 1, which deleteBeacon writes. The mapper accepts a NULL
   * timestamp.
   */
  public override fun getBeacons(): b_2<UpdateTimeQuery> {
    val mapper = UpdateTimeRowFactory
    return g_2.b(
      1930000068,
      updateTimeListeners,
      driver,
      "Campaign.sq",
      "getUpdateTime",
      """SELECT UpdateTime.timestampSeconds FROM UpdateTime WHERE id = 1""",
    ) { cursor ->
      mapper(
        cursor.a0(0),
      )
    }
  }

  val messageListeners: MutableList<b_2<*>> = CopyOnWriteArrayList()

  val allMessagesListeners: MutableList<b_2<*>> = CopyOnWriteArrayList()

  /**
   * Indexes 0–12 follow the column order in insertMessage. Columns 0, 1 and 8 (id, type, title)
   * are forced non-null and throw if they are NULL. triggerType is decoded only when it is
   * present.
   */
  public override fun getMessages(): b_2<MessageTable> {
    val mapper = MessageRowFactory
    return g_2.b(
      -3859393,
      allMessagesListeners,
      driver,
      "Campaign.sq",
      "getAllMessages",
      """SELECT * FROM MessageTable""",
    ) { cursor ->
      mapper(
        cursor.X(0)!!,
        database.adapter.typeAdapter.a(cursor.X(1)!!),
        cursor.a0(2),
        cursor.a0(3),
        cursor.a0(4),
        cursor.X(5)?.let { database.adapter.triggerTypeAdapter.a(it) },
        cursor.K(6),
        cursor.a0(7),
        cursor.X(8)!!,
        cursor.X(9),
        cursor.X(10),
        cursor.X(11),
        cursor.X(12),
      )
    }
  }

  val beaconListeners: MutableList<b_2<*>> = CopyOnWriteArrayList()

  /**
   * The join uses "=" on all three identifiers. A beacon or link whose major or minor is NULL
   * therefore never joins and is not returned.
   */
  public inner class BeaconsByMessageQuery<out T : Any>(
    public val messageId: String,
    mapper: (e.k.b.g.a) -> T,
  ) : b_2<T>(beaconMessageListeners, mapper) {
    override fun a(): e.k.b.g.a = driver.u(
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
      d(1, messageId)
    }

    override fun toString(): String = "Campaign.sq:getBeaconsByMessageId"
  }

  /**
   * Column indexes run as follows: 0–12 are MessageTable, 13–16 are MessageBeaconTable (messageId,
   * beaconUuid, major, minor), and 17–21 are BeaconTable (uuid, major, minor, latitude,
   * longitude). Any non-null column read as NULL throws NullPointerException.
   */
  public override fun getMessagesByBeacon(
    uuid: String,
    majorIdentifier: Long?,
    minorIdentifier: Long?,
    timestampSeconds: Long?,
  ): b_2<MessagesByBeaconValues> =
      MessagesByBeaconQuery(uuid, majorIdentifier, minorIdentifier, timestampSeconds) { cursor ->
    FullMessageRowFactory(
      cursor.X(0)!!,
      database.adapter.typeAdapter.a(cursor.X(1)!!),
      cursor.a0(2),
      cursor.a0(3),
      cursor.a0(4),
      cursor.X(5)?.let { database.adapter.triggerTypeAdapter.a(it) },
      cursor.K(6),
      cursor.a0(7),
      cursor.X(8)!!,
      cursor.X(9),
      cursor.X(10),
      cursor.X(11),
      cursor.X(12),
      cursor.X(13)!!,
      cursor.X(14)!!,
      cursor.a0(15),
      cursor.a0(16),
      cursor.X(17)!!,
      cursor.a0(18),
      cursor.a0(19),
      cursor.K(20)!!,
      cursor.K(21)!!,
    )
  }

  /**
   * GROUP BY MessageTable.id returns each message once, even when several joined rows match. The
   * non-grouped columns then come from one of those rows. The time window includes the start and
   * excludes the end. With start 100 and end 200, timestamp 100 matches but 200 does not. A NULL
   * timestamp turns the window check off.
   */
  public inner class MessagesByBeaconQuery<out T : Any>(
    public val uuid: String,
    public val majorIdentifier: Long?,
    public val minorIdentifier: Long?,
    public val timestampSeconds: Long?,
    mapper: (e.k.b.g.a) -> T,
  ) : b_2<T>(messageBeaconListeners, mapper) {
    // NULL never matches with "=", so missing identifiers are compared with IS
    override fun a(): e.k.b.g.a = driver.u(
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
      // ?4 appears three times in the SQL but is bound only once, by index.
      d(1, uuid)
      e(2, majorIdentifier)
      e(3, minorIdentifier)
      e(4, timestampSeconds)
    }

    override fun toString(): String = "Campaign.sq:getMessagesByBeaconValues"
  }

  val beaconMessageListeners: MutableList<b_2<*>> = CopyOnWriteArrayList()

  /**
   * Unlike the other inserts here, this one has no OR REPLACE. A constraint conflict is therefore
   * raised instead of replacing the existing row.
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
    driver.J(
      1007776654,
      """
          |INSERT INTO MessageTable (id, type, startTimestampSeconds, endTimestampSeconds, foregroundOnly,
          |        triggerType, triggerDistanceMeters, minimumRecurringSeconds, title, body, link, imageUrl,
          |        imageDescription)
          |    VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13)
          """.trimMargin(),
      13
    ) {
      d(1, id)
      // The type is encoded here and decoded by the same adapter in every getter, so the two
      // directions must stay in step.
      d(2, database.adapter.typeAdapter.encode(type))
      e(3, startTimestampSeconds)
      e(4, endTimestampSeconds)
      e(5, foregroundOnly)
      d(6, triggerType?.let { database.adapter.triggerTypeAdapter.encode(it) })
      b(7, triggerDistanceMeters)
      e(8, minimumRecurringSeconds)
      d(9, title)
      d(10, body)
      d(11, link)
      d(12, imageUrl)
      d(13, imageDescription)
    }
    // The notified lists cover every query that reads MessageTable, including the beacon and
    // geofence joins.
    o(1007776654) {
      database.table.messageListeners + database.table.allMessagesListeners +
          database.table.messageBeaconListeners + database.table.messageGeofenceListeners
    }
  }

  /**
   * This is an inner join, so a message with no MessageGeofenceTable rows yields no geofences.
   */
  public inner class GeofencesByMessageQuery<out T : Any>(
    public val messageId: String,
    mapper: (e.k.b.g.a) -> T,
  ) : b_2<T>(geofenceMessageListeners, mapper) {
    override fun a(): e.k.b.g.a = driver.u(
      -939028474,
      """
      |SELECT id, latitude, longitude, radius FROM GeofenceTable
      |    INNER JOIN MessageGeofenceTable ON GeofenceTable.id = MessageGeofenceTable.geofenceId
      |    WHERE MessageGeofenceTable.messageId = ?1
      """.trimMargin(),
      1
    ) {
      d(1, messageId)
    }

    override fun toString(): String = "Campaign.sq:getGeofencesByMessageId"
  }

  /**
   * Uses the same start-inclusive, end-exclusive window and GROUP BY as the beacon query.
   */
  public inner class MessagesByGeofenceQuery<out T : Any>(
    public val geofenceId: String,
    public val timestampSeconds: Long?,
    mapper: (e.k.b.g.a) -> T,
  ) : b_2<T>(messageGeofenceListeners, mapper) {
    override fun a(): e.k.b.g.a = driver.u(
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
      d(1, geofenceId)
      e(2, timestampSeconds)
    }

    override fun toString(): String = "Campaign.sq:getMessagesByGeofenceId"
  }

  /**
   * Looks up beacons through the message they are linked to. Latitude and longitude are forced
   * non-null.
   */
  public override fun getBeaconByUuid(messageId: String): b_2<BeaconTable> {
    val mapper = BeaconRowFactory
    return BeaconsByMessageQuery(messageId) { cursor ->
      mapper(
        cursor.X(0)!!,
        cursor.a0(1),
        cursor.a0(2),
        cursor.K(3)!!,
        cursor.K(4)!!,
      )
    }
  }

  /**
   * OR REPLACE on fixed id 1 keeps at most one UpdateTime row, and each call overwrites the
   * earlier timestamp.
   */
  public override fun deleteBeacon(timestampSeconds: Long?) {
    driver.J(
      -1590836016,
      """INSERT OR REPLACE INTO UpdateTime VALUES (1, ?1)""",
      1
    ) {
      e(1, timestampSeconds)
    }
    o(-1590836016) {
      database.table.updateTimeListeners
    }
  }

  /**
   * Empties GeofenceTable. The geofence join listeners are also notified because that join reads
   * this table.
   */
  public override fun clear() {
    driver.J(
      705789070,
      """DELETE FROM GeofenceTable""",
      0
    )
    o(705789070) {
      database.table.geofenceListeners + database.table.geofenceMessageListeners
    }
  }

  /**
   * Empties MessageTable and notifies every query that reads it.
   */
  public override fun clearGeofences() {
    driver.J(
      1323354705,
      """DELETE FROM MessageTable""",
      0
    )
    o(1323354705) {
      database.table.messageListeners + database.table.allMessagesListeners +
          database.table.messageBeaconListeners + database.table.messageGeofenceListeners
    }
  }

  /**
   * Empties BeaconTable. The message-by-beacon join listeners are notified too.
   */
  public override fun clearMessages() {
    driver.J(
      -869908726,
      """DELETE FROM BeaconTable""",
      0
    )
    o(-869908726) {
      database.table.beaconListeners + database.table.beaconMessageListeners + database.table.messageBeaconListeners
    }
  }

  public override fun insertGeofence(
    id: String,
    latitude: Double,
    longitude: Double,
    radius: Double,
  ) {
    driver.J(
      -817018663,
      """INSERT OR REPLACE INTO GeofenceTable (id, latitude, longitude, radius) VALUES (?1, ?2, ?3, ?4)""",
      4
    ) {
      d(1, id)
      b(2, latitude)
      b(3, longitude)
      b(4, radius)
    }
    o(-817018663) {
      database.table.geofenceListeners + database.table.geofenceMessageListeners
    }
  }

  /**
   * With OR REPLACE, a uniqueness conflict replaces the existing row instead of failing the call.
   */
  public override fun markMessageSent(messageId: String, geofenceId: String) {
    driver.J(
      140752174,
      """INSERT OR REPLACE INTO MessageGeofenceTable (messageId, geofenceId) VALUES (?1, ?2)""",
      2
    ) {
      d(1, messageId)
      d(2, geofenceId)
    }
    o(140752174) {
      database.table.geofenceMessageListeners + database.table.messageGeofenceListeners
    }
  }

  public override fun insertBeacon(
    messageId: String,
    beaconUuid: String,
    beaconMajorIdentifier: Long?,
    beaconMinorIdentifier: Long?,
  ) {
    driver.J(
      1711327602,
      """
          |INSERT OR REPLACE
          |    INTO MessageBeaconTable (messageId, beaconUuid, beaconMajorIdentifier, beaconMinorIdentifier)
          |    VALUES (?1, ?2, ?3, ?4)
          """.trimMargin(),
      4
    ) {
      d(1, messageId)
      d(2, beaconUuid)
      e(3, beaconMajorIdentifier)
      e(4, beaconMinorIdentifier)
    }
    o(1711327602) {
      database.table.beaconMessageListeners + database.table.messageBeaconListeners
    }
  }

  /**
   * With OR REPLACE, a uniqueness conflict overwrites the stored location instead of failing.
   */
  public override fun insertBeaconLocation(
    uuid: String,
    majorIdentifier: Long?,
    minorIdentifier: Long?,
    latitude: Double,
    longitude: Double,
  ) {
    driver.J(
      1795247069,
      """INSERT OR REPLACE INTO BeaconTable (uuid, majorIdentifier, minorIdentifier, latitude, longitude) VALUES (?1, ?2, ?3, ?4, ?5)""",
      5
    ) {
      d(1, uuid)
      e(2, majorIdentifier)
      e(3, minorIdentifier)
      b(4, latitude)
      b(5, longitude)
    }
    o(1795247069) {
      database.table.beaconListeners + database.table.beaconMessageListeners +
          database.table.messageBeaconListeners
    }
  }

  /**
   * Indexes 0–12 are MessageTable columns. Indexes 13 and 14 are the MessageGeofenceTable message
   * id and geofence id, both forced non-null.
   */
  public override fun getBeaconRecord(
    geofenceId: String,
    timestampSeconds: Long?,
  ): b_2<MessagesByGeofenceId> {
    val mapper = ExtendedMessageRowFactory
    return MessagesByGeofenceQuery(geofenceId, timestampSeconds) { cursor ->
      mapper(
        cursor.X(0)!!,
        database.adapter.typeAdapter.a(cursor.X(1)!!),
        cursor.a0(2),
        cursor.a0(3),
        cursor.a0(4),
        cursor.X(5)?.let { database.adapter.triggerTypeAdapter.a(it) },
        cursor.K(6),
        cursor.a0(7),
        cursor.X(8)!!,
        cursor.X(9),
        cursor.X(10),
        cursor.X(11),
        cursor.X(12),
        cursor.X(13)!!,
        cursor.X(14)!!,
      )
    }
  }

  val geofenceListeners: MutableList<b_2<*>> = CopyOnWriteArrayList()

  public override fun getGeofence(messageId: String): b_2<GeofenceTable> {
    val mapper = GeofenceRowFactory
    return GeofencesByMessageQuery(messageId) { cursor ->
      mapper(
        cursor.X(0)!!,
        cursor.K(1)!!,
        cursor.K(2)!!,
        cursor.K(3)!!,
      )
    }
  }

  val geofenceMessageListeners: MutableList<b_2<*>> = CopyOnWriteArrayList()

  val messageBeaconListeners: MutableList<b_2<*>> = CopyOnWriteArrayList()

  val messageGeofenceListeners: MutableList<b_2<*>> = CopyOnWriteArrayList()
}
