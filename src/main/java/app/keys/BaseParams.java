/*
 * An event that carries a type and named values built from key/value pairs. The values map is
 * fixed at construction, and the numbers map is always empty.
 */
package app.keys;

import com.welbemex.hid.d.CoroutineResultKt;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public class BaseParams implements Event {
    private final Event.EventType type;
    private final Map<String, Object> values;

    @Override
    public Event.EventType getType() {
        return this.type;
    }

    @Override
    public Map<String, Object> getValues() {
        return this.values;
    }

    @Override
    public Map<String, Number> getNumbers() {
        return MapsKt.emptyMap();
    }

    public BaseParams(Event.EventType type, Pair<String, ?>... values) {
        super();
        this.type = type;
        int length = values.length;
        Map map;
        // Zero pairs give the empty map and one pair a single-entry map. More pairs give a
        // LinkedHashMap that keeps pair order; a repeated key keeps its first position but takes
        // the later value.
        if (length != 0) {
            if (length != 1) {
                map = new LinkedHashMap<>(CoroutineResultKt.mapCapacity(values.length));
                MapsKt.putAll(map, values);
            } else {
                map = CoroutineResultKt.mapOf(values[0]);
            }
        } else {
            map = MapsKt.emptyMap();
        }
        this.values = map;
    }
}
