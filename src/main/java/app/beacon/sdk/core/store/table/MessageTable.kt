/*
 * Binds a SqlDriver to a SQLDelight transacter and builds one CampaignQueries over it. That same
 * instance is exposed as the table property and also returned by getTable. DefaultCallback is the
 * version 1 schema, and its create step runs six CREATE TABLE statements one after another.
 */
package app.beacon.sdk.core.store.table

import messages.store.MessageTableHolder
import com.welbemex.beacon.campaign.db.CampaignQueries
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import app.beacon.storage.BeaconStore
import app.beacon.storage.MessageTable as MessageRow

class MessageTable(driver: SqlDriver, val adapter: MessageRow.Adapter) :
  TransacterImpl(driver),
  MessageTableHolder {
  /**
   * Without this JVM name, the property getter would also compile to getTable() and clash with the
   * overriding getTable below.
   */
  @get:JvmName("getQueries")
  val table: CampaignQueries = CampaignQueries(this, driver)

  /**
   * Returns the queries built above, typed as the holder's store interface.
   */
  override fun getTable(): BeaconStore = table

  /**
   * The schema of beacon.db. Columns are in the order the queries read them by index.
   */
  object DefaultCallback : SqlDriver.Schema {
    override val version: Int = 1

    override fun create(driver: SqlDriver) {
      // Each statement is executed separately with a null identifier and zero bound parameters.
      // The UNIQUE constraints on the link tables reject a repeated pairing.
      listOf(
        """CREATE TABLE MessageTable (id TEXT NOT NULL PRIMARY KEY, type TEXT NOT NULL,
          startTimestampSeconds INTEGER, endTimestampSeconds INTEGER, foregroundOnly INTEGER,
          triggerType TEXT, triggerDistanceMeters REAL, minimumRecurringSeconds INTEGER,
          title TEXT NOT NULL, body TEXT, link TEXT, imageUrl TEXT, imageDescription TEXT)""",
        """CREATE TABLE MessageBeaconTable (messageId TEXT NOT NULL, beaconUuid TEXT NOT NULL,
          beaconMajorIdentifier INTEGER, beaconMinorIdentifier INTEGER,
          UNIQUE (messageId, beaconUuid, beaconMajorIdentifier, beaconMinorIdentifier))""",
        """CREATE TABLE BeaconTable (uuid TEXT NOT NULL, majorIdentifier INTEGER, minorIdentifier INTEGER,
          latitude REAL NOT NULL, longitude REAL NOT NULL, UNIQUE (uuid, majorIdentifier, minorIdentifier))""",
        """CREATE TABLE GeofenceTable (id TEXT NOT NULL PRIMARY KEY, latitude REAL NOT NULL,
          longitude REAL NOT NULL, radius REAL NOT NULL)""",
        """CREATE TABLE MessageGeofenceTable (messageId TEXT NOT NULL, geofenceId TEXT NOT NULL,
          UNIQUE (messageId, geofenceId))""",
        """CREATE TABLE UpdateTime (id INTEGER NOT NULL PRIMARY KEY, timestampSeconds INTEGER)"""
      ).forEach { driver.execute(null, it, 0) }
    }

    override fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) {
    }
  }
}
