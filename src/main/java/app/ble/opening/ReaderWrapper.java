/*
 * Holds the SDK Reader handed to createOpeningAction implementations.
 */
package app.ble.opening;

import com.assaabloy.mobilekeys.api.ble.Reader;

public class ReaderWrapper {

    public Reader reader;

    public ReaderWrapper(Reader reader) {
        this.reader = reader;
    }
}
