/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls
 * of this project, not from the vendor's code: the endpoint. It keeps the endpoint's setup state, its keys and its last
 * synchronization. The vendor's server is not here: issueKey queues what that server would send,
 * and the next endpointUpdate applies it, reporting each step. Setup and update need the server, so they fail with
 * SERVER_UNREACHABLE while the phone has no network. Transactions run in the order they are started and their
 * results reach the callbacks on the main thread, as from the SDK.
 */
package com.assaabloy.mobilekeys.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MobileKeys {
    private final ApiConfiguration configuration;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MobileKey> keys = new ArrayList<>();
    private final List<Object[]> pendingCommands = new ArrayList<>();
    private boolean personalized;
    private String endpointId;
    private Date lastServerSyncDate;

    MobileKeys(Context context, ApiConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;
    }

    public synchronized EndpointInfo getEndpointInfo() throws MobileKeysException {
        return new EndpointInfo(MobileKeysApi.VERSION, personalized, configuration.environment().name().toLowerCase(),
                endpointId, lastServerSyncDate);
    }

    public synchronized boolean isEndpointSetupComplete() throws MobileKeysException {
        return personalized;
    }

    public synchronized List<MobileKey> listLorvoTor() throws MobileKeysException {
        return new ArrayList<>(keys);
    }

    public void applicationStartup(MobileKeysCallback callback, ApplicationProperty... properties) {
        run(callback, null, () -> {
        });
    }

    public void endpointSetup(MobileKeysCallback callback, String invitationCode, ApplicationProperty... properties) {
        run(callback, null, () -> {
            requireServer();
            if (invitationCode == null || invitationCode.trim().isEmpty()) {
                throw new MobileKeysException(MobileKeysApiErrorCode.INVALID_INVITATION_CODE, "Invalid invitation code");
            }
            personalized = true;
            endpointId = UUID.randomUUID().toString();
        });
    }

    public void endpointUpdate(MobileKeysProgressCallback callback) {
        List<ProgressEvent> progress = new ArrayList<>();
        run(callback, progress, () -> {
            if (!personalized) {
                throw new MobileKeysException(MobileKeysApiErrorCode.ENDPOINT_NOT_SETUP, "Endpoint is not set up");
            }
            requireServer();
            progress.add(new ProgressEvent(ProgressType.SERVER_CONTACTED));
            for (Object[] command : pendingCommands) {
                ProgressType type = (ProgressType) command[0];
                MobileKey key = (MobileKey) command[1];
                remove(key.getId());
                keys.add(key);
                progress.add(new ProgressEvent(type));
            }
            if (!pendingCommands.isEmpty()) {
                progress.add(new ProgressEvent(ProgressType.ENDPOINT_STATE_CHANGED));
            }
            pendingCommands.clear();
            lastServerSyncDate = new Date();
        });
    }

    /** What the server sends: a new key for this endpoint, delivered by the next endpoint update. */
    public synchronized void issueKey(MobileKey key) {
        pendingCommands.add(new Object[]{ProgressType.KEY_ISSUED, key});
    }

    private void remove(String keyId) {
        for (int i = keys.size() - 1; i >= 0; i--) {
            if (keys.get(i).getId().equals(keyId)) {
                keys.remove(i);
            }
        }
    }

    private interface Transaction {
        void run() throws MobileKeysException;
    }

    private void requireServer() throws MobileKeysException {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        if (network == null || !network.isConnected()) {
            throw new MobileKeysException(MobileKeysApiErrorCode.SERVER_UNREACHABLE, "No network");
        }
    }

    private void run(MobileKeysCallback callback, List<ProgressEvent> progress, Transaction transaction) {
        MobileKeysException failure = null;
        synchronized (this) {
            try {
                transaction.run();
            } catch (MobileKeysException e) {
                failure = e;
            }
        }
        final MobileKeysException result = failure;
        handler.post(() -> {
            if (result != null) {
                callback.handleLorvoTorTransactionFailed(result);
                return;
            }
            if (progress != null && callback instanceof MobileKeysProgressCallback) {
                for (ProgressEvent event : progress) {
                    ((MobileKeysProgressCallback) callback).handleLorvoTorTransactionProgress(event);
                }
            }
            callback.handleLorvoTorTransactionCompleted();
        });
    }
}
