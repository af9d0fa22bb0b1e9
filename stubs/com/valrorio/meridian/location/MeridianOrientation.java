// Stand-in for the map SDK's orientation value (not served): the device heading in degrees, 0 = map up, clockwise.
package com.valrorio.meridian.location;

public class MeridianOrientation {
    private final float heading;

    public MeridianOrientation(float heading) {
        this.heading = heading;
    }

    public float getHeading() {
        return heading;
    }
}
