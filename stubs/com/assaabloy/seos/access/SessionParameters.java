/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.seos), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the SEOS session parameters: a selection and a privacy keyset.
 */
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.auth.GenesisPrivacyKeyset;

public class SessionParameters {
    public final Select selection;
    public final GenesisPrivacyKeyset privacyKeyset;

    SessionParameters(Select selection, GenesisPrivacyKeyset privacyKeyset) {
        this.selection = selection;
        this.privacyKeyset = privacyKeyset;
    }

    public static class Builder {
        private Select selection;
        private GenesisPrivacyKeyset privacyKeyset;

        public Builder setSelection(Select selection) {
            this.selection = selection;
            return this;
        }

        public Builder setPrivacyKeyset(GenesisPrivacyKeyset privacyKeyset) {
            this.privacyKeyset = privacyKeyset;
            return this;
        }

        public SessionParameters build() {
            return new SessionParameters(selection, privacyKeyset);
        }
    }
}
