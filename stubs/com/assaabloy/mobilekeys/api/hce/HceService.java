/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the SDK's card-emulation service. The NFC reader is a device: an APDU it sends opens an HCE
 * session when HCE is enabled (answered 90 00), the link loss closes it; the SDK hands both to the registered
 * HceConnectionListeners.
 */
package com.assaabloy.mobilekeys.api.hce;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;

public class HceService extends HostApduService {
    private static final byte[] OK = {(byte) 0x90, 0x00};
    private static final byte[] NOT_AVAILABLE = {0x6A, (byte) 0x82};
    private boolean sessionOpen;

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        ReaderConnectionController controller = MobileKeysApi.getInstance().getReaderConnectionController();
        if (controller == null || !controller.isHceEnabled()) {
            return NOT_AVAILABLE;
        }
        if (!sessionOpen) {
            sessionOpen = true;
            controller.hceSessionOpened();
        }
        return OK;
    }

    @Override
    public void onDeactivated(int reason) {
        ReaderConnectionController controller = MobileKeysApi.getInstance().getReaderConnectionController();
        if (sessionOpen && controller != null) {
            controller.hceSessionClosed(reason);
        }
        sessionOpen = false;
    }
}
