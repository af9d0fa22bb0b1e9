// Stand-in for the map SDK's MapInfo model (not served): one map (a floor of a building), read from the map server's JSON.
package com.valrorio.meridian.maps;

import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class MapInfo implements Serializable {

    public enum ZoomLevel {
        ZOOM_LEVEL_WORLD, ZOOM_LEVEL_BUILDING, ZOOM_LEVEL_FLOOR, ZOOM_LEVEL_ROOM, ZOOM_LEVEL_ATOM
    }

    private EditorKey key;
    private String name;
    private int level;
    private String levelLabel;
    private EditorKey groupKey;
    private String groupName;
    private String svgUri;
    private String imageUri;
    private double unitsPerMeter = 1;
    private boolean invalid;

    /** {"id","name","level","level_label","group_id","group_name","svg_url","image_url","units_per_meter","invalid"} */
    public static MapInfo fromJSON(JSONObject json, EditorKey appKey) throws JSONException {
        MapInfo m = new MapInfo();
        m.key = new EditorKey(json.getString("id"), appKey);
        m.name = json.optString("name", null);
        m.level = json.optInt("level");
        m.levelLabel = json.optString("level_label", String.valueOf(m.level));
        if (json.has("group_id")) m.groupKey = new EditorKey(json.getString("group_id"), appKey);
        m.groupName = json.optString("group_name", null);
        m.svgUri = json.isNull("svg_url") ? null : json.optString("svg_url", null);
        m.imageUri = json.isNull("image_url") ? null : json.optString("image_url", null);
        m.unitsPerMeter = json.optDouble("units_per_meter", 1);
        m.invalid = json.optBoolean("invalid") || (m.svgUri == null && m.imageUri == null);
        return m;
    }

    public EditorKey getKey() { return key; }
    public String getName() { return name; }
    public int getLevel() { return level; }
    public String getLevelLabel() { return levelLabel; }
    public EditorKey getGroupKey() { return groupKey; }
    public String getGroupName() { return groupName; }
    public Uri getSvgURI() { return svgUri == null ? null : Uri.parse(svgUri); }
    public Uri getImageURI() { return imageUri == null ? null : Uri.parse(imageUri); }
    public double getUnitsPerMeter() { return unitsPerMeter; }
    public boolean isInvalid() { return invalid; }

    @Override
    public String toString() {
        return levelLabel;
    }
}
