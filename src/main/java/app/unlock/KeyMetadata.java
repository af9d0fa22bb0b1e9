/*
 * Reads a MobileKey's additional metadata entries and keeps only entry 15, as a lowercase hex
 * identifier. Entry 17 picks the text charset: when its hex form is exactly "01", entries 13 and
 * 14 decode as UTF-8, otherwise as ISO-8859-1. Those strings and the hex of entry 12 are computed
 * and then dropped.
 */
package app.unlock;

import com.assaabloy.mobilekeys.api.MobileKey;

import java.nio.charset.Charset;

import org.bouncycastle.util.Strings;
import org.bouncycastle.util.encoders.Hex;

public class KeyMetadata {
    public final String identifier;

    public KeyMetadata(MobileKey key) {
        boolean isIso4 = false;
        if (key.getAdditionalMetadata(17) != null) {
            // A missing entry 17 leaves isIso4 false, so decoding uses ISO-8859-1.
            isIso4 = (toHex(key.getAdditionalMetadata(17)).equals("01")) ? true : false;
        }
        // The decoded values are not kept; only the identifier is stored
        decodeString(key.getAdditionalMetadata(13), isIso4);
        decodeString(key.getAdditionalMetadata(14), isIso4);
        byte[] uniqueCredentialID = key.getAdditionalMetadata(12);
        if (uniqueCredentialID != null) {
            Strings.fromByteArray(Hex.encode(uniqueCredentialID, 0, uniqueCredentialID.length));
        }
        // A missing entry 15 gives an empty identifier rather than null.
        this.identifier = toHex(key.getAdditionalMetadata(15));
    }

    /**
     * Writes two lowercase hex digits per byte; masking with 0xFF stops negative bytes from
     * sign-extending. Example: {0x0A, (byte) 0xF3} gives "0af3".
     */
    public static String toHex(byte[] bytes) {
        if (bytes != null) {
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        }
        return "";
    }

    public static String decodeString(byte[] bytes, boolean isIso4) {
        if (isIso4) {
            if (bytes != null) {
                Charset forName = Charset.forName("UTF-8");
                return new String(bytes, forName);
            }
            return "";
        } else if (bytes != null) {
            Charset forName2 = Charset.forName("ISO8859-1");
            return new String(bytes, forName2);
        } else {
            return "";
        }
    }
}
