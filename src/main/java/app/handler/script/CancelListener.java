package app.handler.script;

import android.content.DialogInterface;

import app.error.WebBridgeError;

/**
 * Listener given to the location settings dialog. It returns error 254 to the JavaScript
 * callback of the geolocation request.
 */
public final class CancelListener implements DialogInterface.OnClickListener {
    public final GeolocationHandler handler;
    public final JavaScriptCallbackHandler callback;

    public CancelListener(GeolocationHandler handler, JavaScriptCallbackHandler callback) {
        this.handler = handler;
        this.callback = callback;
    }
    /**
     * The clicked button and the dialog are ignored; the caller always gets error 254 under the
     * handler's callbackId, with no result object.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        callback.handlePayload(
                new JavaScriptCallbackPayload(handler.callbackId, null,
                        WebBridgeError.create(254, null)));
    }
}
