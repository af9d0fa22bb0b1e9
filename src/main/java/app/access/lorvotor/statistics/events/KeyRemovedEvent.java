package app.access.lorvotor.statistics.events;

import com.selbevia.origo.statistics.StatisticsEvent;

import statistics.BaseEvent;

/**
 * A key was revoked from this endpoint by an endpoint update.
 */
public class KeyRemovedEvent extends BaseEvent {

    public KeyRemovedEvent() {
        super(StatisticsEvent.EventType.KEY_REVOKED);
    }
}
