/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the SDK's own NFC settings.
 */
package com.assaabloy.mobilekeys.api.hce;

public class NfcConfiguration implements NfcParameters {
    private final Builder builder;

    NfcConfiguration(Builder builder) {
        this.builder = builder;
    }

    @Override
    public int transactionBackOff() {
        return builder.transactionBackOff;
    }

    @Override
    public int numberOfNfcTransactionsNeeded() {
        return builder.numberOfNfcTransactionsNeeded;
    }

    @Override
    public boolean attemptNfcWithScreenOff() {
        return builder.attemptNfcWithScreenOff;
    }

    @Override
    public AttemptNfcPredicate attemptNfcPredicate() {
        return builder.attemptNfcPredicate;
    }

    @Override
    public int timeout() {
        return builder.timeout;
    }

    public static class Builder {
        private int transactionBackOff = 0;
        private int numberOfNfcTransactionsNeeded = 1;
        private boolean attemptNfcWithScreenOff = false;
        private AttemptNfcPredicate attemptNfcPredicate;
        private int timeout = 5000;

        public Builder unsafe_setAttemptNfcWithScreenOff(boolean attemptNfcWithScreenOff) {
            this.attemptNfcWithScreenOff = attemptNfcWithScreenOff;
            return this;
        }

        public Builder setAttemptNfcPredicate(AttemptNfcPredicate attemptNfcPredicate) {
            this.attemptNfcPredicate = attemptNfcPredicate;
            return this;
        }

        public NfcConfiguration build() {
            return new NfcConfiguration(this);
        }
    }
}
