/*
 * Holds one SDK ScanConfiguration in a public mutable field and adds no behaviour.
 */
package app.ble.opening;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

public class ScanConfigHolder {
    public ScanConfiguration scanConfiguration;

    public ScanConfigHolder(ScanConfiguration scanConfiguration) {
        this.scanConfiguration = scanConfiguration;
    }
}
