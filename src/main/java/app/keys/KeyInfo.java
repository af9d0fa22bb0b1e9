package app.keys;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.domain.SeosTag;

import java.io.IOException;
import java.util.Enumeration;

import m.b.a.i;
import m.b.a.j;
import m.b.a.r;

public class KeyInfo {
    public static final SeosTag SEOS_TAG = new SeosTag(65281);
    public static final KeyInfo UNKNOWN = new KeyInfo(1, null, -1);
    private final String name;
    private final int tagCode;
    private final int version;

    public KeyInfo(int version, String name, int tagCode) {
        this.version = version;
        this.name = name;
        this.tagCode = tagCode;
    }

    public int getVersion() {
        return this.version;
    }

    public String getName() {
        return this.name;
    }

    public int getTagCode() {
        return this.tagCode;
    }

    public boolean isValid() {
        return this != UNKNOWN;
    }

    public static KeyInfo parse(byte[] encodedKeyInfo) {
        try {
            Enumeration elements = ((r) new i(encodedKeyInfo).readObject()).e();
            int version = ((j) elements.nextElement()).d().intValue();
            if (version != 1) {
                throw new ApiException(InternalErrorCode.INTERNAL_ERROR, PackedStrings.decode("", '{', '\u0003') + version);
            }
            j name = (j) elements.nextElement();
            j tagCode = (j) elements.nextElement();
            return new KeyInfo(version, String.valueOf(name.c()), tagCode.c().intValue());
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.INTERNAL_ERROR, e, PackedStrings.decode("", 'A', '\0'));
        }
    }
}
