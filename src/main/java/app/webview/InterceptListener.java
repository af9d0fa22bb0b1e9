package app.webview;

/**
 * Receives what the "interception" script reports about a page's form and XHR requests.
 */
public interface InterceptListener {
    void onResolvedUrl(String url);

    void onRequestContents(InterceptRequestContents contents);

    void onResponseContents(InterceptResponseContents contents);
}
