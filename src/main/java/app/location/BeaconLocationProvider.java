/*
 * Turns Bluetooth beacon scans into locations. The constructor picks a floor selector and a
 * location generator from the shared LocationTweak modes, builds a speed-limit smoother and starts
 * a scanner for the client's beacon UUID. Bluetooth state callbacks start or stop that scanner.
 * shutdown stops it and drops the reference, after which state changes are ignored.
 * BeaconRssiEntry captures a beacon with its RSSI so entries can be sorted strongest first.
 */
package app.location;

import android.bluetooth.BluetoothAdapter;

import com.valrorio.meridian.internal.util.LocationTweak;
import com.valrorio.meridian.location.Beacon;
import com.valrorio.meridian.location.ClientLocationData;
import com.valrorio.meridian.location.FloorSelectorLoudestBeacon;
import com.valrorio.meridian.location.FloorSelectorLoudestFloor;
import com.valrorio.meridian.location.LocationGeneratorTriangulation;
import com.valrorio.meridian.location.LocationGeneratorTrilateration;
import com.valrorio.meridian.location.LocationProvider;
import com.valrorio.meridian.location.LocationSmootherSpeedLimit;
import com.valrorio.meridian.log.MeridianLogger;

import java.util.Comparator;

public class BeaconLocationProvider extends LocationProvider implements BeaconScanner.BeaconScanListener {
	public static final MeridianLogger log = MeridianLogger.forTag("BeaconLocationProvider").andFeature(MeridianLogger.Feature.LOCATION);

	public BeaconScanner beaconScanner;
	public final String beaconUuid;
	public final BeaconFloorSelector floorSelector;
	public final BeaconLocationGenerator locationGenerator;
	public final LocationSmootherSpeedLimit smoother;

	public BeaconLocationProvider(ClientLocationData clientLocationData, LocationProviderListener listener) {
		super(clientLocationData, listener);
		// Any mode other than LOUDEST_FLOOR, including LOUDEST_BEACON and unmatched values, uses
		// the loudest-beacon selector.
		switch (LocationTweak.getShared().getFloorSelectionMode()) {
			case LOUDEST_FLOOR:
				this.floorSelector = new FloorSelectorLoudestFloor(clientLocationData);
				break;
			case LOUDEST_BEACON:
			default:
				this.floorSelector = new FloorSelectorLoudestBeacon(clientLocationData);
				break;
		}
		// WEIGHTED and any mode not matched above fall back to the weighted generator.
		switch (LocationTweak.getShared().getLocationGenerationMode()) {
			case TRIANGULATION:
				this.locationGenerator = new LocationGeneratorTriangulation(clientLocationData);
				break;
			case TRILATERATION:
				this.locationGenerator = new LocationGeneratorTrilateration(clientLocationData);
				break;
			case WEIGHTED:
			default:
				this.locationGenerator = new LocationGeneratorWeighted(clientLocationData);
		}
		this.smoother = new LocationSmootherSpeedLimit(clientLocationData);
		this.beaconUuid = clientLocationData.getLocationBeaconUUID();
		// Scanning begins during construction, so a new provider is already scanning until
		// shutdown is called.
		this.beaconScanner = new BeaconScanner(this);
		this.beaconScanner.start(this.beaconUuid);
	}

	public ProviderType getType() {
		return ProviderType.BEACON_PROVIDER;
	}

	public void shutdown() {
		this.beaconScanner.stop();
		this.beaconScanner = null;
	}

	public float getPriority() {
		return 1.0f;
	}

	public String toString() {
		return "BeaconLocationProvider";
	}

	@Override public void bluetoothStateChanged(int state) {
		// A null scanner means shutdown has already run, and without this check a later Bluetooth
		// event would dereference null.
		if (this.beaconScanner == null) return;

		// Only the ON and OFF states act. Transitional states such as turning on or turning off
		// fall through unchanged.
		switch (state) {
			case BluetoothAdapter.STATE_ON:
				this.beaconScanner.start(this.beaconUuid);
				break;

			case BluetoothAdapter.STATE_OFF:
				this.beaconScanner.stop();
				break;
		}
	}

	public static class BeaconRssiEntry {
		public static Comparator<BeaconRssiEntry> RSSI_COMPARATOR = new Comparator<BeaconRssiEntry>() {
			@Override public int compare(BeaconRssiEntry beacon1, BeaconRssiEntry beacon2) {
				// For example, -50 and -80 give -80 - (-50) = -30, so the -50 beacon sorts first.
				return beacon2.rssi - beacon1.rssi;		// Stronger beacons are negative number closer to 0. (So reverse the order)
			}
		};

		public final int rssi;
		public final Beacon beacon;

		public BeaconRssiEntry(Beacon beacon) {
			this.beacon = beacon;
			// The RSSI is copied once into a final field, so this entry's sort key stays fixed for
			// its lifetime.
			this.rssi = beacon.getRssi();
		}
	}
}
