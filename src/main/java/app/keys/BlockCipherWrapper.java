package app.keys;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

import m.b.b.a0.b_2;
import m.b.b.c0.q;
import m.b.b.f;
import m.b.b.w.a;

import org.bouncycastle.crypto.InvalidCipherTextException;

public abstract class BlockCipherWrapper {
    private static final int blockSize = 16;
    public static final int blockLength = blockSize;
    private static final int seed = 98;
    public static final byte[] referenceKey = HexUtils.toBytes(PackedStrings.unpack("", '\u00b5', '\u00c6', '\u0002'));

    public abstract void reset();

    public abstract byte[] getKeyBytes();

    private byte[] crypt(byte[] data, boolean forEncryption) {
        f bufferedBlockCipher = new f(new b_2(new a()));
        byte[] keyBytes = getKeyBytes();
        // The reference key may only be used by a SecureSession.
        if (Arrays.equals(referenceKey, keyBytes) && !(this instanceof SecureSession)) {
            throw new SecurityException(PackedStrings.unpack("", '\u00a4', '\u0015', '\u0002'));
        }
        q keyParameter = new q(keyBytes);
        bufferedBlockCipher.c = forEncryption;
        bufferedBlockCipher.f();
        bufferedBlockCipher.d.a(forEncryption, keyParameter);
        try {
            try {
                return doFinal(bufferedBlockCipher, data);
            } catch (InvalidCipherTextException e) {
                throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
            }
        } finally {
            // Re-initialise with an all-zero key and wipe the key bytes.
            bufferedBlockCipher.d(true, new q(new byte[blockSize]));
            Arrays.fill(keyBytes, (byte) 0);
        }
    }

    private static byte[] doFinal(f cipher, byte[] data) throws InvalidCipherTextException {
        byte[] output = new byte[cipher.b(data.length)];
        int processed = cipher.e(data, 0, data.length, output, 0);
        return Arrays.copyOf(output, processed + cipher.a(output, processed));
    }

    public byte[] encryptData(byte[] data) {
        byte[] result;
        int length = data.length % blockSize;
        if (length == 0) {
            result = crypt(data, true);
        } else {
            // Ciphertext stealing for data that is not a multiple of the block size.
            result = data.length % blockSize != 0 ? Arrays.copyOf(data, ((data.length - 1) / blockSize + 1) * blockSize) : data;
            result = crypt(result, true);
            int length2 = (data.length / blockSize) - 1;
            byte[] lastBlock = new byte[blockSize];
            System.arraycopy(result, result.length - blockSize, lastBlock, 0, blockSize);
            System.arraycopy(lastBlock, 0, result, (length2 * blockSize) + length, blockSize);
            for (int i = 0; i < blockSize; i++) {
                lastBlock[i] = (byte) 0;
            }
            result = Arrays.copyOf(result, data.length);
        }
        return result;
    }

    public static int getSeed() {
        return seed;
    }

    public byte[] decryptData(byte[] data) {
        byte[] result;
        int length = data.length % blockSize;
        if (length == 0) {
            result = crypt(data, false);
        } else {
            // Reverses the ciphertext stealing done by encryptData.
            result = crypt(Arrays.copyOfRange(data, data.length - blockSize, data.length), false);
            byte[] copyOf = Arrays.copyOf(result, length);
            byte[] copyOfRange = Arrays.copyOfRange(result, length, result.length);
            result = crypt(new FluentOutputStream().write(Arrays.copyOf(data, data.length - blockSize)).write(copyOfRange).toByteArray(), false);
            byte[] copyOfRange2 = Arrays.copyOfRange(data, (data.length - blockSize) - length, data.length - blockSize);
            for (int i = 0; i < copyOfRange2.length; i++) {
                copyOfRange2[i] = (byte) (copyOfRange2[i] ^ copyOf[i]);
            }
            result = new FluentOutputStream().write(result).write(copyOfRange2).toByteArray();
        }
        return result;
    }
}
