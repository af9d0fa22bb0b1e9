/*
 * Holds an SDK opening result and prints it through its toString. ReaderConnectionHandler builds
 * one only for a non-null result.
 */
package app.ble.opening;

import com.assaabloy.mobilekeys.api.ble.OpeningResult;

public class OpeningResultWrapper {
    public OpeningResult result;

    public OpeningResultWrapper(OpeningResult result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return this.result.toString();
    }
}
