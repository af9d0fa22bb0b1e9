/*
 * Seals the login token API with an AES-GCM key that the Android key store creates on first use,
 * and stores it in the global preferences as "iv:ciphertext" in Base64. Reading it back reverses
 * these steps. The service does its work in onStartCommand and then stops itself.
 */
package welbemex.kurogo.login;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import app.browser.BiometricOptInDialog;
import welbemex.kurogo.application.AppConfig;

/**
 * Keeps the login token API of an authority whose user opted in to signing in with the device lock
 * (BiometricOptInDialog), sealed with an AES key of the Android key store (API 23+). Started with
 * the extras "EncryptServiceV23" (the authority) and "loginTokenAPI"; encrypt(authority) gives that
 * API back for the next sign-in (_kgologin_return_api), null when none is kept.
 */
public class EncryptServiceV23 extends Service {
    /**
     * Also used as the start extra for the authority, the key store alias, and the prefix of the
     * preference key for the sealed value.
     */
    public static final String TAG = "EncryptServiceV23";

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra stores nothing.
        String authority = intent != null ? intent.getStringExtra(TAG) : null;
        String loginTokenApi = intent != null ? intent.getStringExtra("loginTokenAPI") : null;
        if (authority != null && loginTokenApi != null) {
            // The opt-in flag goes under this key and the sealed value under TAG plus this key.
            String authorityKey = BiometricOptInDialog.authorityKey(authority);
            try {
                // seal runs while the edit is built, so if it throws, apply is never reached and
                // neither value is written.
                AppConfig.getGlobalPreferences().edit()
                        .putBoolean(authorityKey, true)
                        .putString(TAG + authorityKey, seal(loginTokenApi))
                        .apply();
            } catch (GeneralSecurityException | IOException e) {
                Log.w(TAG, "login token API not kept", e);
            }
        }
        // Stops only if no newer start request has come in since.
        stopSelf(startId);
        // If the process dies, the command is not redelivered.
        return START_NOT_STICKY;
    }

    public static String encrypt(String authority) {
        // Gives null when nothing is kept for this authority.
        String sealed = AppConfig.getGlobalPreferences().getString(TAG + BiometricOptInDialog.authorityKey(authority), null);
        if (sealed == null) {
            return null;
        }
        try {
            // Base64 NO_WRAP output contains no ':', so the split yields the IV and the
            // ciphertext.
            String[] parts = sealed.split(":");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A 128-bit tag, matching the GCM default the sealing cipher used.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            // doFinal checks the GCM tag. Altered data, or data sealed with another key, throws
            // and gives null.
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException e) {
            Log.w(TAG, "login token API not readable", e);
            return null;
        }
    }

    private static String seal(String text) throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key());
        // The key store chose a random IV at init, which is read back here so decryption can use
        // it.
        return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                + Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    private static SecretKey key() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // An existing key is reused so values sealed earlier stay readable.
        if (keyStore.containsAlias(TAG)) {
            return (SecretKey) keyStore.getKey(TAG, null);
        }
        // The key is generated inside the key store and usable only for GCM with no padding.
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(TAG, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }
}
