/*
 * An event listener that invokes its callback with the current elapsed-realtime timestamp when an
 * event arrives and the shared table holds at least one entry.
 */
package app.keys;

import android.os.SystemClock;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TableNotifier<T> implements EventListener<Void> {

    private final Map<String, T> table;
    private final Function1<Long, Unit> callback;

    public final Map<String, T> getTable() {
        return table;
    }

    public final Function1<Long, Unit> getCallback() {
        return callback;
    }

    @Override
    public final void onEvent(Void ignore) {
        // XOR with true negates isEmpty, so an empty table swallows the event.
        boolean hasEntries = table.isEmpty() ^ true;
        if (hasEntries) {
            // Milliseconds since boot, counting deep sleep, so changes to the wall clock do not
            // affect the value.
            callback.invoke(SystemClock.elapsedRealtime());
        }
    }

    public TableNotifier(Map<String, T> table, Function1<? super Long, Unit> callback) {
        // The table is stored as given, so changes its owner makes are seen at each event.
        this.table = table;
        this.callback = (Function1<Long, Unit>) callback;
    }
}
