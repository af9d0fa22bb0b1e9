package app.access.lorvotor.statistics.events;

import com.selbevia.origo.statistics.StatisticsEvent;

import statistics.BaseEvent;

/**
 * A key was updated on this endpoint by an endpoint update.
 */
public class KeyUpdatedEvent extends BaseEvent {

    public KeyUpdatedEvent() {
        super(StatisticsEvent.EventType.KEY_UPDATED);
    }
}
