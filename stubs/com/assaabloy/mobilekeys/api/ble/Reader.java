/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: a door reader seen over BLE. Readers are devices: a reader here holds what its advertisements
 * told (name, address, scan response, the signal strength and time of each scan) and the status its next session
 * ends with.
 */
package com.assaabloy.mobilekeys.api.ble;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Reader {
    private final String name;
    private final String address;
    private final byte[] optionalScanResponseData;
    private final List<Long> scanHistory = new ArrayList<>();
    private int rssi;
    /** The status the reader's next session ends with. */
    public OpeningStatus sessionStatus = OpeningStatus.SUCCESS;

    public Reader(String name, String address, byte[] optionalScanResponseData) {
        this.name = name;
        this.address = address;
        this.optionalScanResponseData = optionalScanResponseData;
    }

    /** Records one received advertisement. */
    public void scanned(long time, int rssi) {
        this.scanHistory.add(time);
        this.rssi = rssi;
    }

    public Collection<Long> scanHistory() {
        return scanHistory;
    }

    public int rssi() {
        return rssi;
    }

    public byte[] getOptionalScanResponseData() {
        return optionalScanResponseData;
    }

    public String address() {
        return address;
    }

    public String getName() {
        return name;
    }
}
