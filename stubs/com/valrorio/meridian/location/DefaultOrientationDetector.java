// Stand-in for the map SDK's default orientation detector (not served): the device faces the wrong way when its
// heading is more than 60 degrees off the heading of the current route step; the listener hears each change.
package com.valrorio.meridian.location;

import com.valrorio.meridian.maps.directions.RouteStep;

public class DefaultOrientationDetector implements OrientationDetector {
    private Listener listener;
    private Boolean wrong;

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void reset() {
        wrong = null;
    }

    @Override
    public void checkOrientation(MeridianLocation location, MeridianOrientation orientation, RouteStep step) {
        if (location == null || orientation == null || step == null || listener == null) return;
        float diff = Math.abs(((orientation.getHeading() - step.getHeading()) % 360 + 540) % 360 - 180);
        boolean nowWrong = diff > 60;
        if (wrong != null && wrong == nowWrong) return;
        wrong = nowWrong;
        if (nowWrong) listener.onOrientationWrong(); else listener.onOrientationRight();
    }
}
