/*
 * Stand-in for the mobile-keys vendor SDK (its package sdk.ble), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: turns a reader's BLE address into the number analytics reports (the address's 48 bits).
 */
package sdk.ble.reader.address.util;

public final class BleIds {
    private BleIds() {
    }

    public static long fromAddress(String address) {
        if (address == null) {
            return 0;
        }
        return Long.parseLong(address.replace(":", ""), 16);
    }
}
