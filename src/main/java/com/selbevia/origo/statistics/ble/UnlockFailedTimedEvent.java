/*
 * Builds an unlock-failed statistics event: the constructor hands BaseEvent the UNLOCK_FAILED type
 * plus a fixed sequence of key/value entries describing the attempt, and getCounts reports one
 * failure. Fields read from the reader fall back to 0 or an empty string when reader is null.
 * ReaderDetails turns the reader name and the current local time into the "Details" text.
 */
package com.selbevia.origo.statistics.ble;

import com.assaabloy.mobilekeys.api.ble.Reader;
import com.selbevia.origo.statistics.StatisticsEvent;

import app.unlock.EndpointInfo;
import app.unlock.KeyMetadata;
import statistics.BaseEvent;

import sdk.ble.reader.address.util.BleIds;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class UnlockFailedTimedEvent extends BaseEvent {

    /**
     * The reader may be null, but status and endpointInfo are dereferenced unconditionally, so
     * both must be non-null.
     */
    public UnlockFailedTimedEvent(final UnlockEventType method, final Reader reader, final Status status,
                                  final List<String> credentialSnHashes, final double lat, final double longitude,
                                  EndpointInfo endpointInfo,
                                  final long rssiRateAverage,
                                  final long rssiRateMaxDelay,
                                  final long rssiRateStandardDeviation,
                                  final int normalReaderType) {
        // Method and status are recorded by their constant names; readerUuid is the hex of the
        // reader's optional scan response data.
        super(StatisticsEvent.EventType.UNLOCK_FAILED,
            new AbstractMap.SimpleEntry<>("Opening type", method.name()),
            new AbstractMap.SimpleEntry<>("RSSI", reader != null ? reader.rssi() : 0),
            new AbstractMap.SimpleEntry<>("readerUuid", reader != null ? KeyMetadata.toHex(reader.getOptionalScanResponseData()) : ""),
            new AbstractMap.SimpleEntry<>("bleId", reader != null ? BleIds.fromAddress(reader.address()) : 0),
            new AbstractMap.SimpleEntry<>("Error", status.name()),
            new AbstractMap.SimpleEntry<>("Details", new ReaderDetails(reader).toString()),
            new AbstractMap.SimpleEntry<>("credentialSnHashes", credentialSnHashes),
            new AbstractMap.SimpleEntry<>("lat", lat),
            new AbstractMap.SimpleEntry<>("long", longitude),
            new AbstractMap.SimpleEntry<>("Endpoint", endpointInfo.getEndpointId()),
            new AbstractMap.SimpleEntry<>("RSSI rate average", rssiRateAverage),
            new AbstractMap.SimpleEntry<>("RSSI rate max delay", rssiRateMaxDelay),
            new AbstractMap.SimpleEntry<>("RSSI rate standard deviation",rssiRateStandardDeviation),
            new AbstractMap.SimpleEntry<>("numberOfNFCTransactions",normalReaderType)
        );
    }

    /**
     * Each instance contributes a constant count of 1 under "Failed unlock count", whatever its
     * fields hold.
     */
    @Override
    public Map<String, ? extends Number> getCounts() {
        return Collections.singletonMap("Failed unlock count", 1);
    }

    /**
     * Failure reasons, recorded under the "Error" key by constant name.
     */
    public enum Status {
        BLUETOOTH_COMMUNICATION_FAILED,
        TIMED_OUT,
        DEVICE_TIMED_OUT_EARLY,
        DEVICE_TIMED_OUT_APDU,
        DEVICE_TIMED_OUT_FRAGMENT,
        READER_TIMED_OUT_BLE,
        READER_TIMED_OUT_APDU,
        READER_TIMED_OUT_FRAGMENT,
        OUT_OF_RANGE,
        BUSY,
        MOTION_NOT_SUPPORTED,
        TAP_NOT_SUPPORTED,
        REJECTED,
        READER_ANTI_PASSBACK,
        READER_FAILURE,
    }

public static class ReaderDetails {
   /**
    * Remains null for a null reader, and toString then prints it as "null".
    */
   public String readerName;


    public ReaderDetails(Reader reader) {
        if (reader != null) {
            readerName = reader.getName();
        }
    }

    @Override
    public String toString() {
        // The time is taken when toString runs. The pattern uses an unpadded month (M) and the
        // 12-hour hh with no AM/PM marker, in the default time zone.
        return "Reader name : "+ readerName +", Occured at Local time : "+
                new SimpleDateFormat("dd-M-yyyy hh:mm:ss").format(new Date());
    }
}
}
