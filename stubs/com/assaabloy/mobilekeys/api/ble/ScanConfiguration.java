/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: what the SDK scans for: the opening triggers and the BLE scan modes.
 */
package com.assaabloy.mobilekeys.api.ble;

import java.util.ArrayList;
import java.util.List;

public class ScanConfiguration {
    private final List<OpeningTrigger> openingTriggers;
    private final Integer[] scanModes;

    ScanConfiguration(List<OpeningTrigger> openingTriggers, Integer[] scanModes) {
        this.openingTriggers = new ArrayList<>(openingTriggers);
        this.scanModes = scanModes;
    }

    public List<OpeningTrigger> openingTriggers() {
        return openingTriggers;
    }

    public Integer[] scanModes() {
        return scanModes;
    }

    public static class Builder {
        private final List<OpeningTrigger> openingTriggers;
        private final Integer[] scanModes;

        public Builder(List<OpeningTrigger> openingTriggers, Integer[] scanModes) {
            this.openingTriggers = openingTriggers;
            this.scanModes = scanModes;
        }

        public ScanConfiguration build() {
            return new ScanConfiguration(openingTriggers, scanModes);
        }
    }
}
