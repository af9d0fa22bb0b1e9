package app.hce.nfc;

import com.assaabloy.mobilekeys.api.hce.NfcParameters;

/**
 * HCE settings
 */

public interface NfcSettings extends NfcParameters {

}
