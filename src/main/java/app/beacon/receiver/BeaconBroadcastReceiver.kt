/*
 * Turns AltBeacon monitoring and ranging bundles from a broadcast into events set on the beacon
 * store obtained from ServiceLocator. A monitoring bundle yields one event, INSIDE or OUTSIDE, for
 * its region. A ranging bundle yields one range event per beacon, all tied to the same converted
 * region. When both bundles are in one intent, the monitoring event is set before the range
 * events.
 */
package app.beacon.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.beacon.model.Beacon as ModoBeacon
import app.beacon.model.RangeEventPayload
import e.j.b.locator.ServiceLocator
import com.welbemex.beacon.monitoring.MonitorEventPayload as MonitoringEventPayload
import com.welbemex.beacon.toModoRegion
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.service.MonitoringData
import org.altbeacon.beacon.service.RangingData

class BeaconBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent produces no events.
        intent ?: return
        val repository = ServiceLocator.getComponent(context).beaconStore
        intent.extras?.getBundle(MONITORING_REGION_KEY)?.let {
            val monitoringData = MonitoringData.fromBundle(it)
            repository.getEvents().setValue(
                MonitoringEventPayload(
                    monitoringData.region.toModoRegion(),
                    if (monitoringData.isInside)
                        MonitoringEventPayload.EventType.INSIDE
                    else MonitoringEventPayload.EventType.OUTSIDE
                )
            )
        }

        intent.extras?.getBundle(RANGING_REGION_KEY)?.let {
            val rangingData = RangingData.fromBundle(it)
            // Nearest beacons are reported first
            val beacons = rangingData.beacons.sortedWith(BeaconDistanceComparator<Beacon>())
            beacons.forEach { b ->
                val beacon = ModoBeacon.create(
                    b.id1.toString(),
                    b.id2?.toInt(),
                    b.id3?.toInt(),
                    distance = if (b.distance < 0) null else b.distance.toFloat()
                )
                val rangeEvent = RangeEventPayload(
                    beacon,
                    rangingData.region.toModoRegion()
                )

                repository.getEvents().setValue(rangeEvent)
            }
        }
    }

    companion object {
        const val MONITORING_REGION_KEY = "monitoringData"
        const val RANGING_REGION_KEY = "rangingData"
    }
}
