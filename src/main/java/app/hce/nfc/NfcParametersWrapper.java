/*
 * Adapts a library NfcConfiguration to NfcSettings by forwarding each getter to the config fixed
 * at construction. attemptNfcPredicate also casts the configured predicate, and AlwaysAttemptNfc
 * answers true every time.
 */
package app.hce.nfc;

import com.assaabloy.mobilekeys.api.hce.AttemptNfcPredicate;
import com.assaabloy.mobilekeys.api.hce.NfcConfiguration;

/**
 * NFC related wrapper
 */

public class NfcParametersWrapper implements NfcSettings {

    public final NfcConfiguration config;

    public NfcParametersWrapper(NfcConfiguration config) {
        this.config = config;
    }

    @Override
    public int transactionBackOff() {
        return config.transactionBackOff();
    }

    @Override
    public int numberOfNfcTransactionsNeeded() {
        return config.numberOfNfcTransactionsNeeded();
    }

    @Override
    public boolean attemptNfcWithScreenOff() {
        return config.attemptNfcWithScreenOff();
    }

    @Override
    public AttemptNfcPredicate attemptNfcPredicate() {
        // A non-null predicate that does not implement NfcAttemptPredicate throws
        // ClassCastException here; null passes through.
        return (NfcAttemptPredicate)config.attemptNfcPredicate();
    }

    public static class AlwaysAttemptNfc implements NfcAttemptPredicate {
        @Override
        public boolean attemptNfc() {
            return true;
        }
    }

    @Override
    public int timeout() {
        return config.timeout();
    }

}
