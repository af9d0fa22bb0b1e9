// Stand-in for the map SDK's EditorKey (not served): an id with an optional parent key
// (app > map > placemark), compared by id and parent.
package com.valrorio.meridian.editor;

import java.io.Serializable;
import java.util.Objects;

public class EditorKey implements Serializable {
    private final String id;
    private final EditorKey parent;

    public EditorKey(String id) {
        this(id, null);
    }

    public EditorKey(String id, EditorKey parent) {
        this.id = id;
        this.parent = parent;
    }

    public static EditorKey forApp(String appId) {
        return new EditorKey(appId);
    }

    public static EditorKey forMap(String mapId, String appId) {
        return new EditorKey(mapId, forApp(appId));
    }

    public static EditorKey forPlacemark(String placemarkId, EditorKey mapKey) {
        return new EditorKey(placemarkId, mapKey);
    }

    public String getId() {
        return id;
    }

    public EditorKey getParent() {
        return parent;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EditorKey)) return false;
        EditorKey k = (EditorKey) o;
        return Objects.equals(id, k.id) && Objects.equals(parent, k.parent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, parent);
    }

    @Override
    public String toString() {
        return parent == null ? id : parent + "/" + id;
    }
}
