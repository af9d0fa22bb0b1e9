/*
 * Holds a ReaderConnectionController; LorvoTorManager makes a new one on each getReaderConnection
 * call.
 */
package app.unlock;

import com.assaabloy.mobilekeys.api.ReaderConnectionController;

public class ReaderConnection {

    public ReaderConnectionController controller;

    public ReaderConnection(ReaderConnectionController controller) {
        this.controller = controller;
    }
}
