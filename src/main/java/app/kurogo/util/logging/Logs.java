package app.kurogo.util.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The NFC session log, written to the plugin log.
 */
public final class Logs {
    public static final Logger LOGGER = LoggerFactory.getLogger("HID Plugin");

    private Logs() {
    }
}
