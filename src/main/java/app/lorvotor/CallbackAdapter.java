package app.lorvotor;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.selbevia.origo.api.OrigoLorvoTorException;

import app.unlock.LorvoTorCallback2;

/**
 * An adapter between native SDK interface to the decoupled wrapper interface
 */
public class CallbackAdapter implements MobileKeysCallback {
    /**
     * Only the callback is kept, and each SDK result is forwarded to it.
     */
    public CallbackAdapter(LorvoTorService service, LorvoTorCallback2 callback) {
        this.callback = callback;
    }

    public final LorvoTorCallback2 callback;

    @Override
    public void handleLorvoTorTransactionCompleted() {
        this.callback.handleLorvoTorTransactionCompleted();
    }

    @Override
    public void handleLorvoTorTransactionFailed(MobileKeysException e) {
        // The SDK exception is wrapped, so the wrapped callback only ever receives
        // OrigoLorvoTorException.
        this.callback.onTransactionFailed(new OrigoLorvoTorException(e));
    }


}
