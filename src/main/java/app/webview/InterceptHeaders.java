/*
 * Links a script injected into web pages with native code. The script wraps XMLHttpRequest open
 * and send, and it listens for form submits in the capture phase. Each request first reports its
 * absolute URL and then its method and body; an XHR later also reports its status and response
 * text. Each bridge method wraps its arguments and passes them on to the one listener given at
 * construction.
 */
package app.webview;

import android.webkit.JavascriptInterface;

/**
 * The "interception" JavaScript interface. The script interceptHeader, evaluated in each page,
 * reports form submissions and XHR requests through it to the listener.
 */
public class InterceptHeaders {
    /**
     * The script returns at once if it has already patched this window (flag __kgoIntercept) or if
     * no "interception" object is exposed, so running it after every page load never wraps XHR
     * twice. A form body is its fields, url-encoded.
     */
    public static final String interceptHeader = "(function(){"
            + "if(window.__kgoIntercept||!window.interception)return;window.__kgoIntercept=true;"
            + "var open=XMLHttpRequest.prototype.open,send=XMLHttpRequest.prototype.send;"
            + "XMLHttpRequest.prototype.open=function(m,u){this.__m=m;this.__u=u;return open.apply(this,arguments);};"
            + "XMLHttpRequest.prototype.send=function(b){var a=document.createElement('a');a.href=this.__u;"
            + "interception.resolvedUrl(a.href);interception.requestContents(String(this.__m).toUpperCase(),b==null?null:String(b));"
            + "var x=this;this.addEventListener('load',function(){interception.responseContents(x.status,String(x.responseText));});"
            + "return send.apply(this,arguments);};"
            + "document.addEventListener('submit',function(e){var f=e.target;interception.resolvedUrl(f.action);"
            + "interception.requestContents((f.method||'GET').toUpperCase(),new URLSearchParams(new FormData(f)).toString());},true);"
            + "})();";

    public final InterceptListener listener;

    public InterceptHeaders(InterceptListener listener) {
        this.listener = listener;
    }

    public static String getInterceptHeader() {
        return interceptHeader;
    }

    @JavascriptInterface
    public void resolvedUrl(String url) {
        listener.onResolvedUrl(url);
    }

    @JavascriptInterface
    public void requestContents(String method, String body) {
        listener.onRequestContents(new InterceptRequestContents(method, body));
    }

    @JavascriptInterface
    public void responseContents(int status, String body) {
        listener.onResponseContents(new InterceptResponseContents(status, body));
    }
}
