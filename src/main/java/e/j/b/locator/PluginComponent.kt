/*
 * Lists the dependencies the proximity plugin reaches through one object: error handling, campaign
 * management, the beacon repository, beacon and geofence event streams, device status prompting,
 * preferences, a coroutine scope and the periodic scheduler. It also declares lifecycle operations
 * such as init, register, stopService, setEnabled and setSessionId. ServiceLocator caches one
 * instance, so callers of getComponent share these objects and their state.
 */
package e.j.b.locator

import android.app.Application
import com.welbemex.beacon.ProximityPluginService
import com.welbemex.beacon.ServiceLifecycle
import com.welbemex.beacon.campaign.CampaignManager
import com.welbemex.beacon.campaign.ProximityServiceStateUpdater
import com.welbemex.beacon.geofence.GeofenceEventPayload
import com.welbemex.beacon.geofence.GeofenceWithConfig
import com.welbemex.beacon.devicestatus.BluetoothServiceStatusPrompter
import com.welbemex.beacon.permissions.PluginPreferences
import kotlinx.coroutines.CoroutineScope
import app.alert.PlayServicesErrorHandler
import app.beacon.model.Beacon
import app.beacon.model.BeaconEventPayload
import e.j.b.c.repository.BeaconRepository
import e.j.b.c.scheduler.PeriodicJob
import app.beacon.trigger.EventfulMessageStream

interface PluginComponent {
    val analytics: PlayServicesErrorHandler
    val beaconClient: CampaignManager
    fun stopService()
    val beaconRepository: BeaconRepository
    val beaconStore: EventfulMessageStream<Beacon, BeaconEventPayload>
    val config: ProximityServiceStateUpdater
    val coroutineScope: CoroutineScope
    val deviceStatus: BluetoothServiceStatusPrompter
    val geofenceStore: EventfulMessageStream<GeofenceWithConfig, GeofenceEventPayload>
    fun init(application: Application)
    val monitor: PluginPreferences
    fun observeSettings(): app.observable.Observable<Map<String, String>>
    val proximityScheduler: PeriodicJob
    val pluginService: ServiceLifecycle
    fun register(service: ProximityPluginService)
    fun setEnabled(enabled: Boolean)
    fun setSessionId(s: String)
}
