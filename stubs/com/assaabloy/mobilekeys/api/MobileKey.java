/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: one mobile key held by the endpoint: an id and its additional metadata entries by tag.
 */
package com.assaabloy.mobilekeys.api;

import java.util.HashMap;
import java.util.Map;

public class MobileKey {
    private final String id;
    private final Map<Integer, byte[]> metadata = new HashMap<>();

    public MobileKey(String id, Map<Integer, byte[]> metadata) {
        this.id = id;
        this.metadata.putAll(metadata);
    }

    public String getId() {
        return id;
    }

    /** Null when the key has no entry under the tag. */
    public byte[] getAdditionalMetadata(int tag) {
        return metadata.get(tag);
    }
}
