// Stand-in for the map SDK's orientation detector interface (not served).
package com.valrorio.meridian.location;

import com.valrorio.meridian.maps.directions.RouteStep;

public interface OrientationDetector {
    interface Listener {
        void onOrientationRight();
        void onOrientationWrong();
    }

    void setListener(Listener listener);

    void reset();

    void checkOrientation(MeridianLocation location, MeridianOrientation orientation, RouteStep step);
}
