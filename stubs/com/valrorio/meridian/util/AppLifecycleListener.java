// Stand-in for the map SDK's app lifecycle observer (not served): analytics sessions follow the app's foreground.
package com.valrorio.meridian.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.valrorio.meridian.internal.analytics.MeridianAnalytics;

public class AppLifecycleListener implements LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onForeground() {
        MeridianAnalytics.setAccessTokenAndSendEvent(true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {
        MeridianAnalytics.sendQueuedEvents();
    }
}
