package app.webview;

/** Status and body of an XHR response a page received. */
public class InterceptResponseContents {
    public final int status;
    public final String body;

    public InterceptResponseContents(int status, String body) {
        this.status = status;
        this.body = body;
    }
}
