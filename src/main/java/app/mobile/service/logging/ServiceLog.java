package app.mobile.service.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The scanning service's log, written to the plugin log.
 */
public final class ServiceLog {
    public static final Logger logger = LoggerFactory.getLogger("HID Plugin");

    private ServiceLog() {
    }
}
