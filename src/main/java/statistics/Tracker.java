package statistics;

import com.selbevia.origo.statistics.StatisticsEvent;

/**
 * Records the plugin's analytics events.
 */
public interface Tracker {

    void track(StatisticsEvent event);
}
