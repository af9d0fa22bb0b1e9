package app.error;

/**
 * An HTTP status (or a plugin result code) passed back as an error.
 */
public class HttpError extends ErrorDetails {
    public HttpError(int code, String title, String description) {
        super(code, title, description);
    }
}
