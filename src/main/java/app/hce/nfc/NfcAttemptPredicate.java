package app.hce.nfc;

import com.assaabloy.mobilekeys.api.hce.AttemptNfcPredicate;

/**
 * Predicate deciding whether NFC is attempted
 */

public interface NfcAttemptPredicate extends AttemptNfcPredicate {
}
