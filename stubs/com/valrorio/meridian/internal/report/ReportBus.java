// Stand-in for the map SDK's diagnostics event bus (not served): the location engine posts the beacons it sees.
package com.valrorio.meridian.internal.report;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.valrorio.meridian.location.Beacon;

import java.util.Collection;

public class ReportBus {
    private static final Bus bus = new Bus(ThreadEnforcer.MAIN);

    public static class VisibleBeaconsResult {
        public final Collection<Beacon> beacons;

        public VisibleBeaconsResult(Collection<Beacon> beacons) {
            this.beacons = beacons;
        }
    }

    public static Bus getInstance() {
        return bus;
    }
}
