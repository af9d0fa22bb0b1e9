/*
 * Callback for a transaction's completion or for its failure exception.
 */
package app.unlock;

import com.selbevia.origo.api.OrigoLorvoTorException;

public interface LorvoTorCallback2 {

    void handleLorvoTorTransactionCompleted();

    void onTransactionFailed(OrigoLorvoTorException e);
}
