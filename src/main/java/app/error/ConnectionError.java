package app.error;

/**
 * The server could not be reached or gave no readable answer.
 */
public class ConnectionError extends ErrorDetails {
    public ConnectionError(String message) {
        super(0, null, message);
    }

    public static ConnectionError create(Exception e) {
        return new ConnectionError(e.getMessage());
    }
}
