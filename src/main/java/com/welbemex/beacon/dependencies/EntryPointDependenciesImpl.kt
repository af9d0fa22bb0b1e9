package com.welbemex.beacon.dependencies

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.welbemex.beacon.MessageUiHandlerImpl
import com.welbemex.beacon.ProximityPluginService
import com.welbemex.beacon.ProximityPluginServiceStateManager
import com.welbemex.beacon.bluetooth.BeaconProximityService
import com.welbemex.beacon.common.beacon.BeaconEvent
import com.welbemex.beacon.monitoring.BeaconMonitoringFilter
import com.welbemex.beacon.common.beacon.BeaconRegion
import com.welbemex.beacon.campaign.CampaignManager
import com.welbemex.beacon.campaign.ProximityServiceStateUpdater
import com.welbemex.beacon.common.campaign.RaisableEventProximityService
import com.welbemex.beacon.common.db.BeaconDatabase
import com.welbemex.beacon.common.geofence.GeofenceEvent
import com.welbemex.beacon.geofence.GeofenceMonitoringFilter
import com.welbemex.beacon.common.geofence.GeofenceRegion
import com.welbemex.beacon.common.http.MessageApi
import com.welbemex.beacon.common.http.MessageLogApi
import com.welbemex.beacon.common.repository.CachingCampaignDataRepository
import com.welbemex.beacon.campaign.repository.SqlDelightCampaignDataRepository
import com.welbemex.beacon.common.repository.TriggeredMessageRepository
import com.welbemex.beacon.common.sqldelight.DataColumnAdapter
import com.welbemex.beacon.common.sqldelight.Database
import com.welbemex.beacon.common.sqldelight.TimestampColumnAdapter
import com.welbemex.beacon.common.taskscheduling.ProximityServiceStateUpdateScheduler
import com.welbemex.beacon.common.taskscheduling.ProximityServiceStateUpdateTask
import com.welbemex.beacon.common.taskscheduling.UpdateLocalMessagesScheduler
import com.welbemex.beacon.db.MessageTable
import com.welbemex.beacon.devicestatus.BluetoothServiceStatusMonitor
import com.welbemex.beacon.devicestatus.BluetoothServiceStatusPrompter
import com.welbemex.beacon.devicestatus.LocationServiceStatusMonitor
import com.welbemex.beacon.devicestatus.PlayServicesLocationServiceStatusPrompter
import com.welbemex.beacon.http.MessageApiImpl
import com.welbemex.beacon.http.MessageLogApiImpl
import com.welbemex.beacon.jobs.UpdateLocalMessagesSchedulerImpl
import app.lifecycle.ActivityTracker
import com.welbemex.beacon.lifecycle.awaitActivity
import com.welbemex.beacon.messageui.MessageNotificationPresenter
import com.welbemex.beacon.permissions.PermissionRepository
import com.welbemex.beacon.playservicesgeofence.PlayServicesGeofenceProximityService
import com.welbemex.beacon.messages.MessageImageRepository
import com.welbemex.beacon.repository.TriggeredMessageRepositoryImpl
import com.welbemex.beacon.showNotification
import com.welbemex.beacon.taskscheduling.ProximityServiceStateUpdateSchedulerImpl
import com.welbemex.imodo.R
import com.squareup.sqldelight.android.AndroidSqliteDriver

import java.text.DateFormat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import welbemex.kurogo.application.AppConfig
import welbemex.kurogo.application.KurogoApplication
import welbemex.kurogo.communicate.CommunicateRequestCreator
import welbemex.kurogo.communicate.CommunicateSessionRepository
import welbemex.kurogo.event.Event
import welbemex.kurogo.location.LocationRepository
import welbemex.kurogo.location.LocationRepositoryImpl
import app.location3.LocationStream
import welbemex.kurogo.location.LocationStreamImpl
import app.launch.UrlNavigator

/**
 * Wires the proximity plugin's object graph. Each `by lazy` property is built on first access with
 * Kotlin's default synchronized lazy, so touching one property can build many others it depends
 * on.
 */
class EntryPointDependenciesImpl(context: Context) : EntryPointDependencies {

    /**
     * GlobalScope is not tied to any activity, so work launched by these services outlives screens
     * being destroyed.
     */
    override val coroutineScope: CoroutineScope
        get() = GlobalScope

    private var activityTracker: ActivityTracker? = null
    private val appContext = context

    override fun init(application: Application) {
        // The lock and null check make init idempotent: concurrent or repeated calls register the
        // lifecycle callbacks only once, so the tracker never receives each activity event twice.
        synchronized(this) {
            if (activityTracker == null) {
                val tracker = ActivityTracker()
                activityTracker = tracker
                application.registerActivityLifecycleCallbacks(tracker)
            }
        }
    }

    override fun register(service: ProximityPluginService) {
        // Reading the state manager here builds it on first use, with its event subscriptions and
        // the database it depends on.
        proximityPluginServiceStateManager.service = service
    }

    override fun setSessionId(url: String) {
        // Does nothing if init has not run or no activity is current.
        activityTracker?.currentActivity?.let { UrlNavigator.openUrl(it, url) }
    }

    override fun observeSettings(): Event<Map<String, String>> {
        return KurogoApplication.getApplication().pushNotificationActionsEvent
    }

    override fun setEnabled(enabled: Boolean) {
        if (enabled) {
            val monitor = bluetoothServiceStatusMonitor
            // compareAndSet keeps repeated setEnabled(true) calls from registering the Bluetooth
            // receiver twice or prompting the user again.
            if (monitor.started.compareAndSet(false, true)) {
                if (monitor.isBluetoothLeSupported()) {
                    monitor.context.registerReceiver(
                        monitor.receiver,
                        monitor.intentFilter
                    )
                    val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                    if (!adapter.isEnabled) {
                        BluetoothServiceStatusMonitor.prompt(monitor.prompter)
                    }
                } else {
                    val prompter = monitor.prompter
                    // A dialog needs a visible activity, so it is shown only in the foreground,
                    // and launched on Main because it touches UI.
                    if (prompter.isForeground()) {
                        prompter.scope.launch(Dispatchers.Main) {
                            prompter.showUnavailableDialog()
                        }
                    } else {
                        // not in the foreground: tell the user through a notification instead
                        val intent = Intent()
                        val title = prompter.applicationContext.getString(
                            R.string.bluetooth_service_unavailable_notification_title
                        )
                        val message = prompter.applicationContext.getString(
                            R.string.bluetooth_service_unavailable_notification_message_format,
                            AppConfig.getApplicationName()
                        )
                        // A fixed notification id means a repeated notice replaces the earlier one
                        // instead of adding another.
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
            // The location monitor has its own started flag, so it starts even when Bluetooth LE
            // is unsupported or Bluetooth already started.
            if (locationMonitor.started.compareAndSet(false, true)) {
                locationMonitor.context.registerReceiver(
                    locationMonitor.receiver,
                    locationMonitor.intentFilter
                )
                locationMonitor.checkLocationSettings()
            }
        } else {
            val monitor = bluetoothServiceStatusMonitor
            // Resetting started lets a later setEnabled(true) register the receivers and check the
            // settings again.
            monitor.started.value = false
            monitor.context.unregisterReceiver(monitor.receiver)
            val locationMonitor = locationServiceStatusMonitor
            locationMonitor.started.value = false
            locationMonitor.context.unregisterReceiver(locationMonitor.receiver)
        }
    }

    override fun stopService() {
        // close the database
        val databaseHolder = database
        // Locks on the same holder object, so closing the driver and clearing both references
        // happen together as one step.
        synchronized(databaseHolder) {
            databaseHolder.driver?.close()
            databaseHolder.driver = null
            databaseHolder.database = null
        }
    }

    private val dateFormat: DateFormat by lazy {
        DateFormat.getDateTimeInstance()
    }

    /**
     * Building the manager pulls in most of the graph. messageUiHandler is wrapped in a lambda, so
     * the notification presenter and log API are built only when a message is first handled.
     */
    override val campaignManager: CampaignManager by lazy {
        CampaignManager(
            GlobalScope,
            campaignDataRepository,
            triggeredMessageRepository,
            KurogoApplication.getApplication().helloRequestCompleteEvent,
            campaignDataRepository.messagesEvent,
            campaignDataRepository.campaignDataEvent,
            updateLocalMessagesScheduler,
            proximityServiceStateUpdater,
            proximityServiceStateUpdateScheduler,
            beaconService,
            geofenceService,
            locationStream,
            ::currentTimeSeconds,
            ::hasBluetoothLe,
            { messageUiHandler },
            ::isInForeground
        )
    }

    override val beaconService: RaisableEventProximityService<BeaconRegion, BeaconEvent> by lazy {
        // hasBluetoothLe is passed as a function, so support is checked when the service asks
        // rather than fixed at construction.
        BeaconProximityService(appContext, GlobalScope, beaconMonitoringFilter, ::hasBluetoothLe)
    }

    private val locationStream: LocationStream by lazy {
        LocationStreamImpl(appContext)
    }

    private val locationRepository: LocationRepository by lazy {
        LocationRepositoryImpl(locationStream, { System.currentTimeMillis() }, ::currentTimeSeconds)
    }

    private val beaconMonitoringFilter by lazy {
        // Takes a function reference, so the location is looked up on each call rather than once
        // at construction.
        BeaconMonitoringFilter(::getCurrentLocation)
    }

    override val geofenceService: RaisableEventProximityService<GeofenceRegion, GeofenceEvent> by lazy {
        PlayServicesGeofenceProximityService(
            appContext,
            GlobalScope, geofenceMonitoringFilter, ::currentTimeSeconds
        )
    }

    private val geofenceMonitoringFilter by lazy {
        GeofenceMonitoringFilter(::getCurrentLocation)
    }

    private val updateLocalMessagesScheduler: UpdateLocalMessagesScheduler by lazy {
        UpdateLocalMessagesSchedulerImpl(appContext)
    }

    override val proximityServiceStateUpdater: ProximityServiceStateUpdater by lazy {
        ProximityServiceStateUpdater(
            campaignDataRepository, beaconService,
            geofenceService, ::currentTimeSeconds
        )
    }

    override val proximityServiceStateUpdateScheduler: ProximityServiceStateUpdateScheduler by lazy {
        ProximityServiceStateUpdateSchedulerImpl(
            appContext, campaignDataRepository,
            ProximityServiceStateUpdateTask { proximityServiceStateUpdater }
        )
    }

    private val messageImageRepository by lazy {
        MessageImageRepository(appContext)
    }

    private val messageUiHandler by lazy {
        val presenter = MessageNotificationPresenter(
            appContext, GlobalScope, 10L,
            messageImageRepository::getImage
        )
        MessageUiHandlerImpl(
            messageLogApi,
            presenter,
            GlobalScope
        )
    }

    private val messageLogApi: MessageLogApi by lazy {
        MessageLogApiImpl(
            communicateRequestCreator,
            communicateSessionRepository::currentSessionData,
            { dateFormat }
        )
    }

    private val database by lazy {
        // The holder receives a driver factory, so no SQLite driver is created until the database
        // is first opened.
        Database { AndroidSqliteDriver(BeaconDatabase.Schema, appContext, "beacon.db") }
    }

    private val messageApi: MessageApi by lazy {
        MessageApiImpl(
            GlobalScope, communicateRequestCreator,
            communicateSessionRepository::currentSessionData
        )
    }

    private val communicateRequestCreator by lazy { CommunicateRequestCreator() }

    private val communicateSessionRepository by lazy { CommunicateSessionRepository() }

    override val campaignDataRepository: CachingCampaignDataRepository by lazy {
        // open the database on first use
        val databaseHolder = database
        // Reuses a database already held open. Otherwise the new driver is kept in the holder so
        // stopService can close it later.
        val openDatabase = databaseHolder.database ?: run {
            val driver = databaseHolder.driverFactory()
            databaseHolder.driver = driver
            BeaconDatabase(driver, MessageTable.Adapter(TimestampColumnAdapter(), DataColumnAdapter()))
                .also { databaseHolder.database = it }
        }
        CachingCampaignDataRepository(
            GlobalScope,
            ::currentTimeSeconds,
            SqlDelightCampaignDataRepository(openDatabase.messageQueries, ::currentTimeSeconds),
            messageApi,
            14400L
        )
    }

    private val triggeredMessageRepository: TriggeredMessageRepository by lazy {
        TriggeredMessageRepositoryImpl(::currentTimeSeconds)
    }

    private val bluetoothServiceStatusMonitor by lazy {
        BluetoothServiceStatusMonitor(
            appContext,
            ::hasBluetoothLe,
            bluetoothServiceStatusPrompter
        )
    }

    override val playServicesLocationServiceStatusPrompter: PlayServicesLocationServiceStatusPrompter by lazy {
        PlayServicesLocationServiceStatusPrompter(
            appContext,
            GlobalScope, ::isInForeground, ::awaitContext,
            ::createAlertDialogBuilder
        )
    }

    override val bluetoothServiceStatusPrompter: BluetoothServiceStatusPrompter by lazy {
        BluetoothServiceStatusPrompter(
            appContext,
            GlobalScope,
            ::isInForeground,
            ::awaitContext,
            ::createAlertDialogBuilder
        )
    }

    private val locationServiceStatusMonitor by lazy {
        LocationServiceStatusMonitor(
            appContext,
            GlobalScope, proximityServiceStateUpdater,
            playServicesLocationServiceStatusPrompter
        )
    }

    override val permissionRepository: PermissionRepository by lazy {
        PermissionRepository(appContext)
    }

    /**
     * The manager refreshes whenever the hello request completes or campaign data changes.
     * Building it also builds campaignDataRepository, which opens the database.
     */
    override val proximityPluginServiceStateManager: ProximityPluginServiceStateManager by lazy {
        ProximityPluginServiceStateManager(appContext).also { stateManager ->
            val helloRequestCompleteEvent = KurogoApplication.getApplication().helloRequestCompleteEvent
            helloRequestCompleteEvent.subscribe { stateManager.update() }
            campaignDataRepository.campaignDataEvent.subscribe { stateManager.update() }
        }
    }

    private suspend fun createAlertDialogBuilder(): AlertDialog.Builder {
        return AlertDialog.Builder(awaitContext())
    }

    private suspend fun awaitContext(): AppCompatActivity {
        // Throws if init has not run, because activityTracker is still null. init must be called
        // before any prompter asks for a dialog context.
        return activityTracker!!.awaitActivity()
    }

    // last known location first, otherwise wait for a new one
    private suspend fun getCurrentLocation(): Location? {
        return locationRepository.getLastLocation() ?: locationRepository.requestLocation()
    }

    /**
     * Current time in seconds.
     */
    private fun currentTimeSeconds(): Long {
        // Integer division truncates toward zero, for example 12_345_999 ms gives 12_345 s.
        return System.currentTimeMillis() / 1000
    }

    private fun isInForeground(): Boolean {
        // False before init and whenever no activity is resumed.
        return activityTracker?.resumed ?: false
    }

    private fun hasBluetoothLe(): Boolean {
        return appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
    }

    companion object
}
