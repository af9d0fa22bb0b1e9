package com.welbemex.beacon.campaign

import android.location.Location
import app.beacon.model.Beacon
import app.beacon.model.BeaconEventPayload
import e.j.b.c.repository.BeaconDao
import e.j.b.c.repository.BeaconRepository
import e.j.b.c.scheduler.PeriodicJob
import e.j.b.c.scheduler.TimerControl
import app.beacon.trigger.MessageStream
import app.location3.LocationStream
import app.observable.Observable
import com.welbemex.beacon.error.ErrorCodeException as HttpException
import com.welbemex.beacon.geofence.GeofenceEventPayload
import com.welbemex.beacon.geofence.GeofenceWithConfig
import com.welbemex.beacon.common.message.Message
import com.welbemex.beacon.logDebug
import com.welbemex.beacon.logError
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Attaches repository, trigger and scheduler hooks between start and stop; start may run many
 * times, but the beacon, geofence and invalid-data observers attach once until stop clears the
 * flag.
 */
class CampaignManager(
    private val coroutineScope: CoroutineScope,
    private val campaignDataRepository: BeaconRepository,
    private val triggeredMessageRepository: BeaconDao,

    private val messageDataInvalidEvent: Observable<Unit>,

    // Message lifecycle
    private val messagesUpdatedEvent: Observable<Collection<Message>>,
    private val fetchMessagesErrorEvent: Observable<HttpException>,

    // message trigger services
    private val updateLocalMessagesScheduler: TimerControl,
    private val proximityServiceStateUpdater: ProximityServiceStateUpdater,
    private val proximityServiceStateUpdateScheduler: PeriodicJob,
    private val beaconService: MessageStream<Beacon, BeaconEventPayload>,
    private val geofenceService: MessageStream<GeofenceWithConfig, GeofenceEventPayload>,
    private val locationStream: LocationStream,

    private val isAppRunningInForeground: () -> Boolean,
    private val getCurrentTimestampSeconds: () -> Long,
    private val handleMessages: (message: Collection<Message>) -> Unit,
    private val isBleAvailable: () -> Boolean
) {
    /**
     * The exact callback instances are kept so stop can detach them; beaconListener stays null
     * when BLE was unavailable at start.
     */
    private var beaconListener: ((BeaconEventPayload) -> Unit)? = null
    private var geofenceListener: ((GeofenceEventPayload) -> Unit)? = null

    /**
     * Guards against attaching the trigger observers twice when start is called again, which
     * happens on every message update.
     */
    private val started = atomic(false)

    /** Start doing the work of a [CampaignManager] */
    fun start() {
        logDebug("start()")

        // refresh whenever the messages are updated
        messagesUpdatedEvent.observe(::onUpdateMessages)

        fetchMessagesErrorEvent.observe(::onFetchMessagesError)

        locationStream.observe(::onChangeLocation)

        synchronized(this) {
            // Only the first caller since the last stop attaches listeners; later calls fall
            // through to the empty branch.
            if (this.started.compareAndSet(false, true)) {

                // did not start listening yet
                startBeaconService()

                geofenceService.getEvents().observe(
                    GeofenceEventCallback(
                        campaignDataRepository,
                        coroutineScope,
                        getCurrentTimestampSeconds,
                        isAppRunningInForeground,
                        triggeredMessageRepository::insertBeacon,
                        handleMessages
                    ).also { callback ->
                        this.geofenceListener = callback
                    }
                )

                // refetch when the message data becomes invalid
                messageDataInvalidEvent.observe(::onMessageDataInvalid)
            } else {
                // we already started, DO NOTHING
            }
        }
    }

    /** Undo the listening set up by [start] */
    fun stop() {
        // disconnect from the error and location streams
        fetchMessagesErrorEvent.removeObserver(::onFetchMessagesError)
        locationStream
            .removeObserver(::onChangeLocation)

        synchronized(this) {
            proximityServiceStateUpdateScheduler.cancel()
            updateLocalMessagesScheduler.reset()
            // With no listener stored, nothing is removed, but the service is still cleared.
            beaconListener?.let(beaconService.getEvents()::removeObserver)
            beaconService.clear()
            geofenceListener?.let(geofenceService.getEvents()::removeObserver)
            geofenceService.clear()
            // no refetch at a hello until the next start
            messageDataInvalidEvent.removeObserver(::onMessageDataInvalid)
            // Cleared last so the next start reattaches fresh listeners.
            this.started.value = false
        }
    }

    private fun startBeaconService() {
        // BLE is checked only when listening starts; a later change has no effect until stop and
        // start.
        if (isBleAvailable()) {
            beaconService.getEvents().observe(
                BeaconMessageEventCallback(
                    campaignDataRepository,
                    coroutineScope,
                    getCurrentTimestampSeconds,
                    isAppRunningInForeground,
                    triggeredMessageRepository::insertBeacon,
                    handleMessages
                ).also { callback ->
                    this.beaconListener = callback
                }
            )
        }
    }

    private fun onFetchMessagesError(error: HttpException) {
        logError("Error fetching messages: ${error.message}", null)

        // The range is inclusive: 400 and 499 both stop the manager, and any other code retries.
        val isClientError =
            error.code in 400..499

        if (isClientError) {
            // Client side error
            this.stop()
        } else {
            // Server side error
            val secondsForOneHour =
                60L * 60L
            // Example: now = 1000 gives a retry at 1000 + 3600 = 4600.
            updateLocalMessagesScheduler.schedule(
                /* try again in one hour */
                getCurrentTimestampSeconds() + secondsForOneHour
            )
        }
    }

    private fun onUpdateMessages(messages: Collection<Message>) {
        // An update arriving after stop restarts listening.
        this.start()

        triggeredMessageRepository.replaceBeacons(messages).also {
            // Runs after the beacons are replaced; the four-hour schedule below does not wait for
            // it.
            coroutineScope.launch {
                proximityServiceStateUpdater.update()
                proximityServiceStateUpdateScheduler.awaitNextRun()
            }
        }

        // refresh again in four hours
        updateLocalMessagesScheduler.schedule(
            getCurrentTimestampSeconds() + 14400L
        )
    }

    /**
     * Every location change reloads stored beacons and reruns the full update path.
     */
    private fun onChangeLocation(location: Location) {
        coroutineScope.launch {
            val list: Collection<Message> =
                campaignDataRepository.loadBeacons()
            onUpdateMessages(list)
        }
    }

    private fun onMessageDataInvalid(unit: Unit) {
        coroutineScope.launch {
            // Only HttpException is caught; any other failure escapes into the coroutine scope.
            try {
                campaignDataRepository.fetchBeacons()

                proximityServiceStateUpdater.update()

                proximityServiceStateUpdateScheduler.awaitNextRun()
            } catch (error: HttpException) {
                // fetch errors are ignored here
            }
        }
    }

}
