package app.error;

/**
 * A web bridge call that no handler supports.
 */
public class BridgeError extends ErrorDetails {
    public BridgeError(int code, String title, String message) {
        super(code, title, message);
    }
}
