package app.error;

/**
 * The server could not be reached or gave no readable answer. Its code, 114, is the one for which the
 * splash shows its error screen (ErrorActivity).
 */
public class ConnectionError extends ErrorDetails {
    public ConnectionError(String message) {
        this(null, message);
    }

    public ConnectionError(String title, String message) {
        super(114, title, message);
    }

    public static ConnectionError create(Exception e) {
        return new ConnectionError(e.getMessage());
    }
}
