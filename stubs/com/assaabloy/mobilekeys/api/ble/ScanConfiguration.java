/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: what the SDK scans for: the opening triggers (the BLE scan modes set the radio, a device).
 */
package com.assaabloy.mobilekeys.api.ble;

import java.util.ArrayList;
import java.util.List;

public class ScanConfiguration {
    private final List<OpeningTrigger> openingTriggers;

    ScanConfiguration(List<OpeningTrigger> openingTriggers) {
        this.openingTriggers = new ArrayList<>(openingTriggers);
    }

    public List<OpeningTrigger> openingTriggers() {
        return openingTriggers;
    }

    public static class Builder {
        private final List<OpeningTrigger> openingTriggers;

        public Builder(List<OpeningTrigger> openingTriggers, Integer[] scanModes) {
            this.openingTriggers = openingTriggers;
        }

        public ScanConfiguration build() {
            return new ScanConfiguration(openingTriggers);
        }
    }
}
