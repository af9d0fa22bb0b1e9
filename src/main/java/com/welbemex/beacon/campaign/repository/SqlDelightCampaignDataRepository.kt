package com.welbemex.beacon.campaign.repository

import app.beacon.storage.BeaconTable
import app.beacon.storage.db.CampaignStore
import app.beacon.storage.GeofenceTable
import com.welbemex.beacon.message.Message2
import com.welbemex.beacon.toBeacon
import com.welbemex.beacon.toGeofence
import com.welbemex.beacon.toTriggerType
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.beacon.model.Beacon2
import e.j.b.c.repository.LocalBeaconSource

/**
 * Reads campaign messages from CampaignStore. Every query runs in a child coroutine on
 * Dispatchers.IO, and the suspended caller is resumed with the mapped result once that child
 * finishes.
 */
class SqlDelightCampaignDataRepository(
  private val campaignQueries: CampaignStore,
  private val getCurrentTimestampSeconds: () -> Long
) : LocalBeaconSource {
  private val ioDispatcher = Dispatchers.IO

  /**
   * Returns every stored message. Each row costs two more queries for its beacons and geofences,
   * so the work grows with the number of messages.
   */
  override suspend fun getMessages(): Collection<Message2> =
    coroutineScope {
      suspendCoroutine<Collection<Message2>> { continuation ->
        launch(ioDispatcher) {
          val rows = campaignQueries.load().b()
          // The continuation is only resumed while the launched job is still active
          if (!isActive) return@launch
          val messages = rows
            .map { row ->
              val (beaconRows, geofenceRows) = getBeaconAndGeofenceRowsByMessageId(row.identifier)
              // foregroundOnly is stored as an integer: 0 maps to false, and any other value or a
              // missing one maps to true. triggerDistanceMeters is widened from Long to Float only
              // when present.
              Message2(
                id = row.identifier,
                type = row.type,
                trigger = Message2.Trigger(
                  start = row.start,
                  end = row.end,
                  foregroundOnly = row.foregroundOnly?.let { it != 0L } ?: true,
                  triggerType = row.triggerType.toTriggerType(),
                  triggerDistanceMeters = row.triggerDistanceMeters?.toFloat(),
                  minimumRecurringSeconds = row.minimumRecurringSeconds
                ),
                content = Message2.Content(
                  title = row.title,
                  preview = row.preview,
                  body = row.body,
                  imageUrl = row.image_url,
                  imageDescription = row.image_description
                ),
                beacons = beaconRows.map { it.toBeacon() },
                geofences = geofenceRows.map { it.toGeofence() }
              )
            }
          // A cancellation that lands while rows are being mapped discards the messages instead of
          // resuming.
          if (isActive) continuation.resume(messages)
        }
      }
    }

  /**
   * Selects messages by the beacon's uuid, major and minor as of timeNow. Major and minor are
   * widened to Long for the query and stay null when the beacon has none.
   */
  override suspend fun getBeaconMessages(
    beacon: Beacon2,
    timeNow: Long?
  ): Collection<Message2> =
    coroutineScope {
      suspendCoroutine<Collection<Message2>> { continuation ->
        launch(ioDispatcher) {
          val rows = campaignQueries.getByBeacon(
            uuid = beacon.uuid,
            major = beacon.major?.toLong(),
            minor = beacon.minor?.toLong(),
            timeNow = timeNow
          ).b()
          if (!isActive) return@launch
          val messages = rows
            .map { row ->
              val (beaconRows, geofenceRows) = getBeaconAndGeofenceRowsByMessageId(row.identifier)
              // Same row-to-message mapping as getMessages, so a change to one has to be made in
              // all three.
              Message2(
                id = row.identifier,
                type = row.type,
                trigger = Message2.Trigger(
                  start = row.start,
                  end = row.end,
                  foregroundOnly = row.foregroundOnly?.let { it != 0L } ?: true,
                  triggerType = row.triggerType.toTriggerType(),
                  triggerDistanceMeters = row.triggerDistanceMeters?.toFloat(),
                  minimumRecurringSeconds = row.minimumRecurringSeconds
                ),
                content = Message2.Content(
                  title = row.title,
                  preview = row.preview,
                  body = row.body,
                  imageUrl = row.image_url,
                  imageDescription = row.image_description
                ),
                beacons = beaconRows.map { it.toBeacon() },
                geofences = geofenceRows.map { it.toGeofence() }
              )
            }
          if (isActive) continuation.resume(messages)
        }
      }
    }

  /**
   * Selects messages linked to the geofence with this uuid. timeNow is passed through unchanged,
   * including null.
   */
  override suspend fun getGeofenceMessages(uuid: String, timeNow: Long?): Collection<Message2> =
    coroutineScope {
      suspendCoroutine<Collection<Message2>> { continuation ->
        launch(ioDispatcher) {
          val rows = campaignQueries.loadByGeofenceId(uuid, timeNow).b()
          if (!isActive) return@launch
          val messages = rows
            .map { row ->
              val (beaconRows, geofenceRows) = getBeaconAndGeofenceRowsByMessageId(row.identifier)
              Message2(
                id = row.identifier,
                type = row.type,
                trigger = Message2.Trigger(
                  start = row.start,
                  end = row.end,
                  foregroundOnly = row.foregroundOnly?.let { it != 0L } ?: true,
                  triggerType = row.triggerType.toTriggerType(),
                  triggerDistanceMeters = row.triggerDistanceMeters?.toFloat(),
                  minimumRecurringSeconds = row.minimumRecurringSeconds
                ),
                content = Message2.Content(
                  title = row.title,
                  preview = row.preview,
                  body = row.body,
                  imageUrl = row.image_url,
                  imageDescription = row.image_description
                ),
                beacons = beaconRows.map { it.toBeacon() },
                geofences = geofenceRows.map { it.toGeofence() }
              )
            }
          if (isActive) continuation.resume(messages)
        }
      }
    }

  /**
   * Loads the beacon rows, then the geofence rows, linked to one message and returns them as a
   * pair in that order.
   */
  suspend fun getBeaconAndGeofenceRowsByMessageId(
    messageId: String
  ): Pair<List<BeaconTable>, List<GeofenceTable>> =
    coroutineScope {
      suspendCoroutine<Pair<List<BeaconTable>, List<GeofenceTable>>> { continuation ->
        launch(ioDispatcher) {
          val beaconRows = campaignQueries.loadBeaconsByMessageId(messageId).b()
          val geofenceRows = campaignQueries.loadGeofencesByMessageId(messageId).b()
          // If the scope was cancelled after the queries, neither list is delivered.
          if (isActive) continuation.resume(Pair(beaconRows, geofenceRows))
        }
      }
    }
}
