/*
 * Holds a lookup table from the ordinal of each listed error-code constant to a case number from 1
 * to 8, so code elsewhere can switch over error codes by case number. The table is filled once, in
 * the static initializer, when the class is first used. Any ordinal not listed keeps the default
 * 0.
 */
package app.support;

import com.selbevia.origo.api.OrigoLorvoTorApiErrorCode;

public class ErrorCodeSwitchMap {
    public static final int[] $SwitchMap$com$hid$origo$api$OrigoLorvoTorApiErrorCode;

    static {
        OrigoLorvoTorApiErrorCode.values();
        // Nine slots, indexed by ordinal.
        $SwitchMap$com$hid$origo$api$OrigoLorvoTorApiErrorCode = new int[9];
        // Each assignment is wrapped on its own. A constant missing from the enum at run time
        // raises NoSuchFieldError for that entry only, which is then skipped and left at 0 while
        // the rest are still filled.
        try {
            $SwitchMap$com$hid$origo$api$OrigoLorvoTorApiErrorCode[OrigoLorvoTorApiErrorCode.INTERNAL_ERROR.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$hid$origo$api$OrigoLorvoTorApiErrorCode[OrigoLorvoTorApiErrorCode.SERVER_UNREACHABLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$hid$origo$api$OrigoLorvoTorApiErrorCode[OrigoLorvoTorApiErrorCode.SDK_BUSY.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$hid$origo$api$OrigoLorvoTorApiErrorCode[OrigoLorvoTorApiErrorCode.INVALID_INVITATION_CODE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$hid$origo$api$OrigoLorvoTorApiErrorCode[OrigoLorvoTorApiErrorCode.DEVICE_SETUP_FAILED.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$hid$origo$api$OrigoLorvoTorApiErrorCode[OrigoLorvoTorApiErrorCode.SDK_INCOMPATIBLE.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$hid$origo$api$OrigoLorvoTorApiErrorCode[OrigoLorvoTorApiErrorCode.DEVICE_NOT_ELIGIBLE.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$hid$origo$api$OrigoLorvoTorApiErrorCode[OrigoLorvoTorApiErrorCode.ENDPOINT_NOT_SETUP.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
    }
}
