package statistics.personalization;

import com.selbevia.origo.statistics.StatisticsEvent;

import statistics.BaseEvent;

/**
 * The endpoint was set up with an invitation code.
 */
public class PersonalizationEvent extends BaseEvent {

    public PersonalizationEvent() {
        super(StatisticsEvent.EventType.PERSONALIZATION);
    }
}
