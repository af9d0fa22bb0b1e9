package app.support.data.keys.list;

import com.assaabloy.mobilekeys.api.MobileKey;

import java.util.ArrayList;
import java.util.List;

import app.lorvotor.LorvoTorService;
import app.scan.core.util.common.Utils;
import app.unlock.KeyMetadata;
import app.unlock.LorvoTorManager;

/**
 * The hashed credential serial numbers (metadata entry 12) of the endpoint's keys, for analytics.
 */
public final class KeyList {

    private KeyList() {
    }

    /**
     * Empty when there is no session or the keys cannot be listed.
     */
    public static List<String> get() {
        List<String> hashes = new ArrayList<>();
        try {
            LorvoTorService service = (LorvoTorService) LorvoTorManager.getInstance().getSession();
            for (MobileKey key : service.lorvoTor.listLorvoTor()) {
                byte[] serialNumber = key.getAdditionalMetadata(12);
                if (serialNumber != null) {
                    hashes.add(Utils.hash(KeyMetadata.toHex(serialNumber)));
                }
            }
        } catch (Exception e) {
            e.toString();
        }
        return hashes;
    }
}
