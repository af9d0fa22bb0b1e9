package app.keys;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.welbemex.hid.util.CoroutineResultKt;

import h.m.j_2;
import h.r.b.Intrinsics;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import kotlin.TypeCastException;
import kotlin.collections.EmptyList;
import kotlin.text.StringsKt__IndentKt;

import m.b.g.g.a;

import org.bouncycastle.util.encoders.DecoderException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SecureDataCodec implements SecureCodec {
    private final Logger logger = LoggerFactory.getLogger(SecureDataCodec.class);

    @Override
    public EncryptedBlob encodeSegments(byte[][] parts, String str) {
        Intrinsics.f(parts, PackedStrings.unpack("", 'X', '8', '\0'));
        try {
            // Lets the compiler accept the UnsupportedEncodingException handler below.
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            String hexString = joinLines(toHexStrings(parts));
            Charset charset = h.x.a.a;
            if (hexString != null) {
                byte[] bytes = hexString.getBytes(charset);
                Intrinsics.b(bytes, PackedStrings.unpackChars("", '\u00b0', '\u0003'));
                EncryptedBlob decryptBytes = decryptBytes(bytes, str);
                Intrinsics.b(decryptBytes, PackedStrings.unpack("", '\u0085', '"', '\u0003'));
                return decryptBytes;
            }
            throw new TypeCastException(PackedStrings.unpack("", '\u00fa', '\u00b2', '\u0002'));
        } catch (UnsupportedEncodingException e) {
            logEvent(new ErrorEvent(ErrorEvent.Kind.ENCRYPT_FAILED, false, 2, null));
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
        } catch (ApiException e2) {
            logEvent(new ErrorEvent(ErrorEvent.Kind.ENCRYPT_FAILED, false, 2, null));
            throw e2;
        }
    }

    @Override
    public byte[] decryptPayload(EncryptedBlob encryptedBlob) throws ApiException {
        Intrinsics.f(encryptedBlob, PackedStrings.unpack("", 'o', '\u00bb', '\u0003'));
        try {
            byte[] decryptBlob = decryptBlob(encryptedBlob);
            Intrinsics.b(decryptBlob, PackedStrings.unpackChars("", 'n', '\u0003'));
            return decryptBlob;
        } catch (ApiException e) {
            if (e.getCause() instanceof InvalidKeyException) {
                logEvent(new InvalidKeyEvent());
            }
            throw e;
        }
    }

    @Override
    public byte[][] decryptToParts(EncryptedBlob encryptedBlob) {
        Intrinsics.f(encryptedBlob, PackedStrings.unpackChars("", 'A', '\u0003'));
        try {
            // Lets the compiler accept the UnsupportedEncodingException handler below.
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            byte[] decryptBlob = decryptBlob(encryptedBlob);
            Intrinsics.b(decryptBlob, PackedStrings.unpackChars("", ')', '\u0002'));
            return decodeHexList(parseLines(new String(decryptBlob, h.x.a.a)));
        } catch (UnsupportedEncodingException e) {
            logEvent(new ErrorEvent(ErrorEvent.Kind.DECRYPT_FAILED, false, 2, null));
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
        } catch (DecoderException e2) {
            logEvent(new ErrorEvent(ErrorEvent.Kind.DECRYPT_FAILED, false, 2, null));
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e2);
        } catch (ApiException e3) {
            logEvent(new ErrorEvent(ErrorEvent.Kind.DECRYPT_FAILED, false, 2, null));
            throw e3;
        }
    }

    private final void logEvent(Event event) {
        EventLogger eventLogger;
        MobileKeysApi instance = MobileKeysApi.getInstance();
        Intrinsics.b(instance, PackedStrings.unpack("", '\u00e5', '\u00a2', '\u0003'));
        MobileKeys lorvoTor = instance.getLorvoTor();
        if (!(lorvoTor instanceof LorvoTorImpl)) {
            lorvoTor = null;
        }
        LorvoTorImpl lorvoTorImpl = (LorvoTorImpl) lorvoTor;
        if (lorvoTorImpl != null && (eventLogger = lorvoTorImpl.getEventLogger()) != null) {
            eventLogger.record(event);
        }
    }

    // Splits the text on the separator and drops trailing empty parts.
    private final List<String> parseLines(String str) {
        String[] delimiters = {PackedStrings.unpack("", '3', 'Q', '\u0002')};
        List list = StringsKt__IndentKt.E(str, delimiters, false, 0, 6);
        if (!list.isEmpty()) {
            ListIterator listIterator = list.listIterator(list.size());
            while (listIterator.hasPrevious()) {
                String part = (String) listIterator.previous();
                if (!(part.length() == 0)) {
                    return j_2.P(list, listIterator.nextIndex() + 1);
                }
            }
        }
        return EmptyList.E0;
    }

    private final byte[][] decodeHexList(List<String> list) {
        ArrayList arrayList = new ArrayList(CoroutineResultKt.v(list, 10));
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            arrayList.add(a.a(it.next()));
        }
        Object[] array = arrayList.toArray(new byte[0][]);
        if (array != null) {
            return (byte[][]) array;
        }
        throw new TypeCastException(PackedStrings.unpackChars("", '0', '\0'));
    }

    private final String joinLines(List<String> list) {
        return j_2.v(list, PackedStrings.unpack("", '\u00bc', 'x', '\u0003'), null, null, 0, null, null, 62);
    }

    private final List<String> toHexStrings(byte[][] parts) {
        ArrayList arrayList = new ArrayList(parts.length);
        for (byte[] part : parts) {
            arrayList.add(a.c(part));
        }
        return arrayList;
    }
}
