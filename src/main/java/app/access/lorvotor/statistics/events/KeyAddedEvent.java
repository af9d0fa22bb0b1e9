package app.access.lorvotor.statistics.events;

import com.selbevia.origo.statistics.StatisticsEvent;

import statistics.BaseEvent;

/**
 * A key was issued to this endpoint by an endpoint update.
 */
public class KeyAddedEvent extends BaseEvent {

    public KeyAddedEvent() {
        super(StatisticsEvent.EventType.KEY_ISSUED);
    }
}
