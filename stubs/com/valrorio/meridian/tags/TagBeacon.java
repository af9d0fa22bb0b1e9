// Stand-in for the map SDK's asset tag (not served): a tracked Bluetooth tag and its last location.
package com.valrorio.meridian.tags;

import com.valrorio.meridian.location.MeridianLocation;

import java.io.Serializable;

public class TagBeacon implements Serializable {
    private MeridianLocation location;

    public TagBeacon(MeridianLocation location) {
        this.location = location;
    }

    public MeridianLocation getLocation() { return location; }
}
