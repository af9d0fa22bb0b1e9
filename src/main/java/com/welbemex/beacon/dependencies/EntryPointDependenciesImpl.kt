/*
 * Builds and holds the object graph for the proximity plugin: campaign management, beacon and
 * geofence monitoring, message storage and fetching, notification display and Bluetooth and
 * location status prompts. Nearly every dependency is a lazy property built on first access, and
 * components get function references back into this class for the clock, the foreground check, the
 * current activity and the current location. Two pieces of state are shared: the activity tracker,
 * set once by init, and the database holder, which openDatabase fills and stopService empties
 * under the same lock. Functions that need an activity must run only after init.
 */
package com.welbemex.beacon.dependencies

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import app.alert.PlayServicesErrorHandler
import app.beacon.model.Beacon
import app.beacon.model.BeaconEventPayload
import app.beacon.sdk.core.store.table.MessageTable as BeaconDatabase
import app.beacon.storage.BeaconStore
import app.beacon.storage.MessageTable
import app.beacon.trigger.EventfulMessageStream
import app.communicate.CommunicateRequests
import app.filter.ItemFilter
import app.lifecycle.ActivityTracker
import app.location3.LocationFetcher
import app.location3.LocationStream
import app.location3.LocationStreamSelector
import app.observable.Observable
import app.scheduling.AlarmScheduler
import com.welbemex.beacon.LoggingMessageUiHandler
import com.welbemex.beacon.ProximityPluginService
import com.welbemex.beacon.ProximityPluginServiceController
import com.welbemex.beacon.ServiceLifecycle
import com.welbemex.beacon.altbeacon.AltBeaconProximityService
import com.welbemex.beacon.monitoring.BeaconMonitoringFilter
import com.welbemex.beacon.campaign.CampaignManager
import com.welbemex.beacon.campaign.ProximityServiceStateUpdater
import com.welbemex.beacon.campaign.repository.CachingCampaignDataRepositoryImpl
import com.welbemex.beacon.common.message.Message
import com.welbemex.beacon.geofence.GeofenceEventPayload
import com.welbemex.beacon.geofence.GeofenceMonitoringFilter
import com.welbemex.beacon.geofence.GeofenceWithConfig
import com.welbemex.beacon.campaign.repository.SqlDelightCampaignDataRepository
import com.welbemex.beacon.devicestatus.BluetoothServiceStatusMonitor
import com.welbemex.beacon.devicestatus.BluetoothServiceStatusPrompter
import com.welbemex.beacon.devicestatus.LocationServiceStatusMonitor
import com.welbemex.beacon.http.OkHttpMessageApi
import com.welbemex.beacon.http.OkHttpMessageLogApi
import com.welbemex.beacon.lifecycle.getActivity
import com.welbemex.beacon.messageui.NotificationMessageUiHandler
import com.welbemex.beacon.permissions.PluginPreferences
import com.welbemex.beacon.playservicesgeofence.PlayServicesGeofenceProximityService
import com.welbemex.beacon.messages.MessageImageRepository
import com.welbemex.beacon.messages.TriggeredMessageStore
import com.welbemex.beacon.showNotification
import com.welbemex.beacon.taskscheduling.ProximityServiceStateUpdateSchedulerImpl
import com.welbemex.beacon.timing.EndpointTracker
import com.welbemex.imodo.R
import com.squareup.sqldelight.android.AndroidSqliteDriver
import e.j.b.c.repository.BeaconDao
import e.j.b.c.repository.BeaconRepository
import e.j.b.c.scheduler.PeriodicJob
import e.j.b.c.scheduler.TimerControl
import e.j.b.c.storage.DriverHolder
import e.j.b.c.storage.EventTypeAdapter
import e.j.b.c.storage.MessageTypeAdapter
import e.j.b.locator.PluginComponent
import messages.query.MessageFetcher
import messages.query.MessageWriter

import java.text.DateFormat
import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import welbemex.kurogo.application.AppConfig
import welbemex.kurogo.application.KurogoApplication
import welbemex.kurogo.location.LocationRepositoryImpl
import app.launch.UrlNavigator

/**
 * Implements PluginComponent by lazy wiring, so merely creating it builds nothing but the stored
 * context.
 */
class EntryPointDependenciesImpl(context: Context) : PluginComponent {

    /**
     * A new getter call returns the same GlobalScope every time, and the components below also
     * receive GlobalScope, so their coroutines are tied to no activity or service lifecycle.
     */
    override val coroutineScope: CoroutineScope
        get() = GlobalScope

    /**
     * Stays null until init runs: isInForeground then answers false, setSessionId does nothing,
     * and awaitContext throws through its non-null assertion.
     */
    private var activityTracker: ActivityTracker? = null
    /**
     * Passed to nearly every component built below.
     */
    private val appContext = context

    override fun init(application: Application) {
        // The lock and null check make repeated or concurrent init calls register exactly one
        // tracker; a later call with another Application is ignored.
        synchronized(this) {
            if (activityTracker == null) {
                val tracker = ActivityTracker()
                activityTracker = tracker
                application.registerActivityLifecycleCallbacks(tracker)
            }
        }
        // Builds the state manager, so that each completed hello request starts the plugin service.
        pluginService
    }

    /**
     * The cast holds because pluginService is built as a ProximityPluginServiceController; storing
     * the service lets the 4xx observer in pluginService call stopForeground on it.
     */
    override fun register(service: ProximityPluginService) {
        (pluginService as ProximityPluginServiceController).service = service
    }

    override fun setSessionId(url: String) {
        // Without a current activity the URL is dropped, not queued.
        activityTracker?.currentActivity?.let { UrlNavigator.openUrl(it, url) }
    }

    /**
     * Read from the application on every call rather than cached here.
     */
    override fun observeSettings(): Observable<Map<String, String>> {
        return KurogoApplication.getApplication().pushNotificationActionsEvent
    }

    /**
     * Enabling registers the Bluetooth and location receivers at most once per enable cycle; the
     * compareAndSet flags make repeated calls no-ops until setEnabled(false) resets them.
     */
    override fun setEnabled(enabled: Boolean) {
        if (enabled) {
            val monitor = bluetoothServiceStatusMonitor
            // The flag flips atomically, so only one caller proceeds; it is set even when
            // Bluetooth LE is absent, which makes the not-supported prompt appear once per enable
            // cycle.
            if (monitor.isReceiverRegistered.compareAndSet(false, true)) {
                if (monitor.isBluetoothAvailable()) {
                    monitor.applicationContext.registerReceiver(
                        monitor.broadcastReceiver,
                        monitor.intentFilter
                    )
                    // Checking the current state right after registering reports an adapter that
                    // is already off without waiting for a broadcast.
                    val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                    if (!adapter.isEnabled) {
                        BluetoothServiceStatusMonitor.handleBluetoothOff(monitor.bluetoothServiceStatusPrompter)
                    }
                } else {
                    val prompter = monitor.bluetoothServiceStatusPrompter
                    if (prompter.isApplicationInForeground()) {
                        // The dialog is shown from the main dispatcher because it touches UI.
                        prompter.coroutineScope.launch(Dispatchers.Main) {
                            prompter.showDialogBluetoothNotSupported()
                        }
                    } else {
                        // not in the foreground: tell the user through a notification instead
                        val intent = Intent()
                        val title = prompter.applicationContext.getString(
                            R.string.bluetooth_service_unavailable_notification_title
                        )
                        val message = prompter.applicationContext.getString(
                            R.string.bluetooth_service_unavailable_notification_message_format,
                            AppConfig.getAppName()
                        )
                        showNotification(
                            prompter.applicationContext,
                            intent,
                            0,
                            R.id.bluetooth_service_status_notification_id,
                            title,
                            message,
                            title
                        )
                    }
                }
            }
            val locationMonitor = locationServiceStatusMonitor
            // Same guarded pattern as Bluetooth; checkLocationSettings runs once, right after the
            // receiver is registered.
            if (locationMonitor.locationEnabledState.compareAndSet(false, true)) {
                locationMonitor.applicationContext.registerReceiver(
                    locationMonitor.broadcastReceiver,
                    locationMonitor.intentFilter
                )
                locationMonitor.checkLocationSettings()
            }
        } else {
            val monitor = bluetoothServiceStatusMonitor
            // Resetting started lets a later setEnabled(true) register the receivers and check the
            // settings again. Each receiver is unregistered only where setEnabled(true) registered it:
            // without Bluetooth LE it registered no Bluetooth receiver, and without location
            // permission the service stops before calling it.
            if (monitor.isReceiverRegistered.compareAndSet(true, false) && monitor.isBluetoothAvailable()) {
                monitor.applicationContext.unregisterReceiver(monitor.broadcastReceiver)
            }
            val locationMonitor = locationServiceStatusMonitor
            if (locationMonitor.locationEnabledState.compareAndSet(true, false)) {
                locationMonitor.applicationContext.unregisterReceiver(locationMonitor.broadcastReceiver)
            }
        }
    }

    override fun stopService() {
        // close the database
        val databaseHolder = database
        // Locks the same holder as openDatabase, so no query can open a driver while it is being
        // closed.
        synchronized(databaseHolder) {
            databaseHolder.database?.close()
            databaseHolder.database = null
            // Clearing callbacks is what makes the next openDatabase create a fresh driver;
            // clearing only database would keep handing out tables bound to the closed driver.
            databaseHolder.callbacks = null
        }
    }

    private val dateFormat: DateFormat by lazy {
        // Only used to stamp message log entries with the current date and time.
        DateFormat.getDateTimeInstance()
    }

    /**
     * Building the manager pulls in most of the graph. Triggered messages go through
     * handleMessages, so the notification presenter and log API are built only when a message is
     * first handled.
     */
    override val beaconClient: CampaignManager by lazy {
        // Passes config and proximityScheduler as the state updater and its scheduler, and the
        // hello-request event as the signal that message data is stale.
        CampaignManager(
            coroutineScope = GlobalScope,
            campaignDataRepository = beaconRepository,
            triggeredMessageRepository = triggeredMessageRepository,
            messageDataInvalidEvent = KurogoApplication.getApplication().helloRequestCompleteEvent,
            messagesUpdatedEvent = beaconRepository.observeBeacons(),
            fetchMessagesErrorEvent = beaconRepository.observeState(),
            updateLocalMessagesScheduler = updateLocalMessagesScheduler,
            proximityServiceStateUpdater = config,
            proximityServiceStateUpdateScheduler = proximityScheduler,
            beaconService = beaconStore,
            geofenceService = geofenceStore,
            locationStream = locationStream,
            isAppRunningInForeground = ::isInForeground,
            getCurrentTimestampSeconds = ::currentTimeSeconds,
            handleMessages = ::handleMessages,
            isBleAvailable = ::hasBluetoothLe
        )
    }

    override val beaconStore: EventfulMessageStream<Beacon, BeaconEventPayload> by lazy {
        // The monitoring filter asks for the current location only when it runs, and the BLE check
        // is passed as a function so it is evaluated at call time.
        AltBeaconProximityService(appContext, GlobalScope, beaconMonitoringFilter, ::hasBluetoothLe)
    }

    private val locationStream: LocationStream by lazy {
        // One selector instance is shared by the location repository and the campaign manager.
        LocationStreamSelector(appContext)
    }

    private val locationRepository: LocationFetcher by lazy {
        // Preferences are passed as a lambda, so they are read on each use rather than captured
        // when this is built.
        LocationRepositoryImpl(locationStream, { AppConfig.getGlobalPreferences() }, ::currentTimeSeconds)
    }

    private val beaconMonitoringFilter by lazy {
        // Gets getCurrentLocation as a suspend reference, so location is fetched only when the
        // filter needs it.
        BeaconMonitoringFilter(::getCurrentLocation)
    }

    override val geofenceStore: EventfulMessageStream<GeofenceWithConfig, GeofenceEventPayload> by lazy {
        PlayServicesGeofenceProximityService(
            appContext,
            GlobalScope, geofenceMonitoringFilter, ::currentTimeSeconds
        )
    }

    private val geofenceMonitoringFilter by lazy {
        GeofenceMonitoringFilter(::getCurrentLocation)
    }

    private val updateLocalMessagesScheduler: TimerControl by lazy {
        AlarmScheduler(appContext)
    }

    /**
     * Uses the same repository and the same two store instances as the campaign manager; the
     * location status monitor also receives it.
     */
    override val config: ProximityServiceStateUpdater by lazy {
        ProximityServiceStateUpdater(
            beaconRepository, beaconStore,
            geofenceStore, ::currentTimeSeconds
        )
    }

    override val proximityScheduler: PeriodicJob by lazy {
        // Each scheduler gets its own EndpointTracker driven by this class's clock.
        ProximityServiceStateUpdateSchedulerImpl(
            appContext, beaconRepository,
            EndpointTracker(::currentTimeSeconds)
        )
    }

    private val messageImageRepository by lazy {
        MessageImageRepository(appContext)
    }

    private val messageUiHandler: ItemFilter by lazy {
        // The image lambda downloads only when a message has an imageUrl and yields null
        // otherwise.
        val presenter = NotificationMessageUiHandler(
            appContext, GlobalScope, 10L
        ) { message -> message.content.imageUrl?.let { messageImageRepository.downloadImage(it) } }
        // Wraps the notification presenter with logging through messageLogApi, so building this
        // also builds the log API.
        LoggingMessageUiHandler(
            messageLogApi,
            presenter,
            GlobalScope
        )
    }

    private val messageLogApi: MessageWriter by lazy {
        OkHttpMessageLogApi(
            CommunicateRequests,
            communicateSessionRepository::getCurrentCommunicateSessionData
        ) { dateFormat.format(Calendar.getInstance().time) }
    }

    private val database by lazy {
        // Only stores the driver factory; a driver and the beacon.db file are opened by
        // openDatabase, not here.
        DriverHolder { AndroidSqliteDriver(BeaconDatabase.DefaultCallback, appContext, "beacon.db") }
    }

    private val messageApi: MessageFetcher by lazy {
        OkHttpMessageApi(
            GlobalScope, CommunicateRequests,
            communicateSessionRepository::getCurrentCommunicateSessionData
        )
    }

    /**
     * Shared by messageApi and messageLogApi, both of which read session data through a function
     * reference on each request.
     */
    private val communicateSessionRepository by lazy { KurogoApplication.getApplication().communicateSessionRepository }

    override val beaconRepository: BeaconRepository by lazy {
        CachingCampaignDataRepositoryImpl(
            GlobalScope,
            ::currentTimeSeconds,
            SqlDelightCampaignDataRepository(::openDatabase, ::currentTimeSeconds),
            messageApi,
            14400L
        )
    }

    /**
     * The message store, whose database is opened on first use and again after stopService closed it.
     */
    private fun openDatabase(): BeaconStore {
        val databaseHolder = database
        return synchronized(databaseHolder) {
            // Null callbacks means never opened or closed by stopService: a driver is created,
            // kept in database for stopService to close, and wrapped with the message and event
            // type adapters. First call opens, second reuses, a call after stopService opens
            // again.
            val openDatabase = databaseHolder.callbacks ?: run {
                val driver = databaseHolder.driverFactory()
                databaseHolder.database = driver
                BeaconDatabase(driver, MessageTable.Adapter(MessageTypeAdapter(), EventTypeAdapter()))
                    .also { databaseHolder.callbacks = it }
            }
            // getTable runs inside the lock, so a table is never taken from a database stopService
            // is closing.
            openDatabase.getTable()
        }
    }

    private val triggeredMessageRepository: BeaconDao by lazy {
        // Built with only the clock; it takes no database handle from this class.
        TriggeredMessageStore(::currentTimeSeconds)
    }

    private val bluetoothServiceStatusMonitor by lazy {
        // Holds the deviceStatus prompter, which setEnabled uses for the off and not-supported
        // cases.
        BluetoothServiceStatusMonitor(
            appContext,
            ::hasBluetoothLe,
            deviceStatus
        )
    }

    override val analytics: PlayServicesErrorHandler by lazy {
        // Built like deviceStatus: foreground check, activity lookup and a dialog builder factory,
        // all references into this class.
        PlayServicesErrorHandler(
            appContext,
            GlobalScope, ::isInForeground, ::awaitContext,
            ::createAlertDialogBuilder
        )
    }

    override val deviceStatus: BluetoothServiceStatusPrompter by lazy {
        BluetoothServiceStatusPrompter(
            appContext,
            GlobalScope,
            ::isInForeground,
            ::awaitContext,
            ::createAlertDialogBuilder
        )
    }

    private val locationServiceStatusMonitor by lazy {
        // Gets config and analytics, so building it also builds the proximity state updater and
        // its repository and stores.
        LocationServiceStatusMonitor(
            appContext,
            GlobalScope, config,
            analytics
        )
    }

    override val monitor: PluginPreferences by lazy {
        PluginPreferences(appContext)
    }

    /**
     * Once built, each completed hello request schedules the plugin service if it is stopped, and
     * a client error (4xx) while fetching messages takes the service out of the foreground.
     * Building it also builds beaconRepository, whose database opens at its first query.
     */
    override val pluginService: ServiceLifecycle by lazy {
        ProximityPluginServiceController(appContext).also { stateManager ->
            val helloRequestCompleteEvent = KurogoApplication.getApplication().helloRequestCompleteEvent
            // Each completed hello request is handed to ProximityStartAction with this controller.
            helloRequestCompleteEvent.observe(ProximityStartAction(stateManager))
            beaconRepository.observeState().observe { error ->
                if (error.code in 400..499) {
                    stateManager.service?.stopForeground(true)
                }
            }
        }
    }

    /**
     * Shows the messages that the UI handler accepts and records them as triggered.
     */
    private fun handleMessages(messages: Collection<Message>) {
        // Only messages for which matches returns true are recorded: from three messages with one
        // rejected, two are inserted; an empty collection inserts an empty list.
        val handled = messages.filter { messageUiHandler.matches(it) }
        triggeredMessageRepository.insertBeacons(handled)
    }

    private suspend fun createAlertDialogBuilder(): AlertDialog.Builder {
        // Suspends until awaitContext yields an activity, which becomes the dialog's context.
        return AlertDialog.Builder(awaitContext())
    }

    private suspend fun awaitContext(): AppCompatActivity {
        // Throws if called before init has set the tracker.
        return activityTracker!!.getActivity()
    }

    // last known location first, otherwise wait for a new one
    private suspend fun getCurrentLocation(): Location {
        // The cached location is used when present; only otherwise does this suspend in
        // awaitLocation.
        return locationRepository.lastLocation ?: locationRepository.awaitLocation()
    }

    /**
     * Current time in seconds.
     */
    private fun currentTimeSeconds(): Long {
        // Integer division truncates, so 12999 ms gives 12 seconds.
        return System.currentTimeMillis() / 1000
    }

    private fun isInForeground(): Boolean {
        // Reports false before init and whenever the tracker has no resumed activity.
        return activityTracker?.resumed ?: false
    }

    private fun hasBluetoothLe(): Boolean {
        // Queried on every call; the Bluetooth monitor, the beacon service and the campaign
        // manager all receive this reference.
        return appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
    }

    companion object
}
