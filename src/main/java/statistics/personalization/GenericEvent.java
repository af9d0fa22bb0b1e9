/*
 * Builds an event of any given type with no attributes and no counts.
 */
package statistics.personalization;

import com.selbevia.origo.statistics.StatisticsEvent;

import statistics.BaseEvent;

/**
 * An event with no attributes.
 */
public class GenericEvent extends BaseEvent {

    public GenericEvent(StatisticsEvent.EventType type) {
        super(type);
    }
}
