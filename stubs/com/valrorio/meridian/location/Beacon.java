// Stand-in for the map SDK's Bluetooth beacon sighting (a device value, not served): address and signal strength.
package com.valrorio.meridian.location;

public class Beacon {
    private final String address;
    private final int rssi;

    public Beacon(String address, int rssi) {
        this.address = address;
        this.rssi = rssi;
    }

    public String getAddress() { return address; }
    public int getRssi() { return rssi; }
}
