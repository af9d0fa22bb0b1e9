package app.error;

/**
 * The "error" object of a Kurogo API reply.
 */
public class CodedKurogoError extends ErrorDetails {
    public CodedKurogoError(int code, String title, String message) {
        super(code, title, message);
    }
}
