package app.webview;

/** Method and body (form data or XHR payload) of a request a page is about to send. */
public class InterceptRequestContents {
    public final String method;
    public final String body;

    public InterceptRequestContents(String method, String body) {
        this.method = method;
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    public String getBody() {
        return body;
    }
}
