package app.error;

/**
 * A web bridge call that failed on the device, e.g. 253 location timeout, 254 location
 * unavailable.
 */
public class WebBridgeError extends ErrorDetails {
    public WebBridgeError(int code, String details) {
        super(code, null, details);
    }

    public static WebBridgeError create(int code, String details) {
        return new WebBridgeError(code, details);
    }
}
