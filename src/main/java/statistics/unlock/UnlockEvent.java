/*
 * Builds the successful-unlock event with these attributes in order: opening method, reader signal
 * and identifiers, credential hashes, position, endpoint, RSSI rate statistics and the NFC
 * transaction count. Each event also reports an "Unlock count" of 1 through getCounts.
 */
package statistics.unlock;

import com.assaabloy.mobilekeys.api.ble.Reader;
import com.selbevia.origo.statistics.StatisticsEvent;
import com.selbevia.origo.statistics.ble.UnlockEventType;
import com.selbevia.origo.statistics.ble.UnlockFailedTimedEvent;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.unlock.EndpointInfo;
import app.unlock.KeyMetadata;
import sdk.ble.reader.address.util.BleIds;
import statistics.BaseEvent;

/**
 * One successful unlock, with the same attributes as UnlockFailedTimedEvent less the error.
 */
public class UnlockEvent extends BaseEvent {

    /**
     * reader may be null, but endpointInfo is read directly and must be non-null.
     */
    public UnlockEvent(UnlockEventType method, Reader reader, List<String> credentialSnHashes, double lat,
                       double longitude, EndpointInfo endpointInfo, long rssiRateAverage, long rssiRateMaxDelay,
                       long rssiRateStandardDeviation, int numberOfNfcTransactions) {
        // With a null reader, RSSI and bleId become 0 and readerUuid becomes empty text. Details
        // still comes from a ReaderDetails built with that null reader. The entry order is the
        // attribute order MixpanelTracker sends.
        super(StatisticsEvent.EventType.UNLOCK,
                new AbstractMap.SimpleEntry<>("Opening type", method.name()),
                new AbstractMap.SimpleEntry<>("RSSI", reader != null ? reader.rssi() : 0),
                new AbstractMap.SimpleEntry<>("readerUuid", reader != null ? KeyMetadata.toHex(reader.getOptionalScanResponseData()) : ""),
                new AbstractMap.SimpleEntry<>("bleId", reader != null ? BleIds.fromAddress(reader.address()) : 0),
                new AbstractMap.SimpleEntry<>("Details", new UnlockFailedTimedEvent.ReaderDetails(reader).toString()),
                new AbstractMap.SimpleEntry<>("credentialSnHashes", credentialSnHashes),
                new AbstractMap.SimpleEntry<>("lat", lat),
                new AbstractMap.SimpleEntry<>("long", longitude),
                new AbstractMap.SimpleEntry<>("Endpoint", endpointInfo.getEndpointId()),
                new AbstractMap.SimpleEntry<>("RSSI rate average", rssiRateAverage),
                new AbstractMap.SimpleEntry<>("RSSI rate max delay", rssiRateMaxDelay),
                new AbstractMap.SimpleEntry<>("RSSI rate standard deviation", rssiRateStandardDeviation),
                new AbstractMap.SimpleEntry<>("numberOfNFCTransactions", numberOfNfcTransactions));
    }

    @Override
    public Map<String, ? extends Number> getCounts() {
        // The count is fixed at 1 per event, so summing it over events gives the number of
        // unlocks.
        return Collections.singletonMap("Unlock count", 1);
    }
}
