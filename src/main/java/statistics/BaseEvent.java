/*
 * Holds an event's type and its attributes in the order the subclass passes them. MixpanelTracker
 * reads both, along with the counts.
 */
package statistics;

import com.selbevia.origo.statistics.StatisticsEvent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An analytics event: its type and its named attributes, in the order given.
 */
public class BaseEvent implements StatisticsEvent {
    public final EventType type;
    public final Map<String, Object> attributes = new LinkedHashMap<>();

    @SafeVarargs
    public BaseEvent(EventType type, Map.Entry<String, ?>... attributes) {
        this.type = type;
        for (Map.Entry<String, ?> attribute : attributes) {
            // A repeated key keeps its first position but takes the later value.
            this.attributes.put(attribute.getKey(), attribute.getValue());
        }
    }

    @Override
    public Map<String, ? extends Number> getCounts() {
        // No counts by default; UnlockEvent overrides this.
        return Collections.emptyMap();
    }
}
