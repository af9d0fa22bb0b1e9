/*
 * Builds two lookup tables, filled once in the static initializer, that turn BLE session enum
 * constants into case numbers for switch statements. Each table is indexed by a constant's
 * ordinal, and every unlisted slot keeps Java's default 0, meaning no matching case.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.ble.BleSessionReport;
import com.assaabloy.mobilekeys.api.ble.SessionState;

// Lookup tables used by switch statements over the BLE session enums.
public final class SessionStateSwitchMap {
    /**
     * Maps session state ordinals to cases: CONNECTING is 1 through TIMEOUT is 8.
     */
    public static final int[] $SwitchMap$com$assaabloy$lorvotor$api$ble$SessionState;
    /**
     * Maps timeout type ordinals to cases: READER_APDU, READER_FRAGMENT and READER_BLE get 1 to 3.
     */
    public static final int[] $SwitchMap$com$assaabloy$lorvotor$api$ble$BleSessionReport$TIMEOUT_TYPE;

    static {
        SessionState.values();
        // Sized 16, so each mapped state's ordinal must be below 16 or the stores below throw
        // ArrayIndexOutOfBoundsException.
        $SwitchMap$com$assaabloy$lorvotor$api$ble$SessionState = new int[16];
        $SwitchMap$com$assaabloy$lorvotor$api$ble$SessionState[SessionState.CONNECTING.ordinal()] = 1;
        $SwitchMap$com$assaabloy$lorvotor$api$ble$SessionState[SessionState.CONNECTED.ordinal()] = 2;
        $SwitchMap$com$assaabloy$lorvotor$api$ble$SessionState[SessionState.DISCOVERED.ordinal()] = 3;
        $SwitchMap$com$assaabloy$lorvotor$api$ble$SessionState[SessionState.SUBSCRIBING.ordinal()] = 4;
        $SwitchMap$com$assaabloy$lorvotor$api$ble$SessionState[SessionState.RECEIVE.ordinal()] = 5;
        $SwitchMap$com$assaabloy$lorvotor$api$ble$SessionState[SessionState.TRANSMIT.ordinal()] = 6;
        $SwitchMap$com$assaabloy$lorvotor$api$ble$SessionState[SessionState.DISCONNECTED.ordinal()] = 7;
        $SwitchMap$com$assaabloy$lorvotor$api$ble$SessionState[SessionState.TIMEOUT.ordinal()] = 8;
        BleSessionReport.TIMEOUT_TYPE.values();
        // Sized 4, so each mapped timeout type's ordinal must be below 4.
        $SwitchMap$com$assaabloy$lorvotor$api$ble$BleSessionReport$TIMEOUT_TYPE = new int[4];
        $SwitchMap$com$assaabloy$lorvotor$api$ble$BleSessionReport$TIMEOUT_TYPE[BleSessionReport.TIMEOUT_TYPE.READER_APDU.ordinal()] = 1;
        $SwitchMap$com$assaabloy$lorvotor$api$ble$BleSessionReport$TIMEOUT_TYPE[BleSessionReport.TIMEOUT_TYPE.READER_FRAGMENT.ordinal()] = 2;
        $SwitchMap$com$assaabloy$lorvotor$api$ble$BleSessionReport$TIMEOUT_TYPE[BleSessionReport.TIMEOUT_TYPE.READER_BLE.ordinal()] = 3;
    }
}
