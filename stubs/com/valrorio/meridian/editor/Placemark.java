// Stand-in for the map SDK's Placemark model (not served): a named point on a map, read from the map server's JSON.
package com.valrorio.meridian.editor;

import android.graphics.Color;
import android.graphics.PointF;

import com.valrorio.meridian.maps.MapInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Placemark implements Serializable {
    private EditorKey key;
    private String name;
    private String type;
    private String typeName;
    private float x;
    private float y;
    private int color = Color.GRAY;
    private boolean hideOnMap;
    private boolean disabled;
    private boolean invalid;
    private MapInfo.ZoomLevel minZoomLevel = MapInfo.ZoomLevel.ZOOM_LEVEL_WORLD;
    private MapInfo.ZoomLevel maxZoomLevel = MapInfo.ZoomLevel.ZOOM_LEVEL_ATOM;
    private EditorKey relatedMapKey;
    private transient List<PointF> area;

    public Placemark() {
    }

    /** {"id","map","name","type","type_name","x","y","color","hide_on_map","disabled","related_map","area":[[x,y],...]} */
    public static Placemark fromJSON(JSONObject json, EditorKey appKey) throws JSONException {
        Placemark p = new Placemark();
        EditorKey mapKey = new EditorKey(json.getString("map"), appKey);
        p.key = EditorKey.forPlacemark(json.getString("id"), mapKey);
        p.name = json.optString("name", null);
        p.type = json.optString("type", null);
        p.typeName = json.optString("type_name", null);
        p.invalid = !json.has("x") || !json.has("y");
        p.x = (float) json.optDouble("x", 0);
        p.y = (float) json.optDouble("y", 0);
        if (json.has("color")) p.color = Color.parseColor(json.getString("color"));
        p.hideOnMap = json.optBoolean("hide_on_map");
        p.disabled = json.optBoolean("disabled");
        if (!json.isNull("related_map") && json.has("related_map")) {
            p.relatedMapKey = new EditorKey(json.getString("related_map"), appKey);
        }
        JSONArray area = json.optJSONArray("area");
        if (area != null) {
            p.area = new ArrayList<>();
            for (int i = 0; i < area.length(); i++) {
                JSONArray pt = area.getJSONArray(i);
                p.area.add(new PointF((float) pt.getDouble(0), (float) pt.getDouble(1)));
            }
        }
        return p;
    }

    public EditorKey getKey() { return key; }
    public void setKey(EditorKey key) { this.key = key; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public String getTypeName() { return typeName; }
    public float getX() { return x; }
    public float getY() { return y; }
    public int getColor() { return color; }
    public boolean isHideOnMap() { return hideOnMap; }
    public boolean isDisabled() { return disabled; }
    public boolean isInvalid() { return invalid; }
    public MapInfo.ZoomLevel getMinZoomLevel() { return minZoomLevel; }
    public MapInfo.ZoomLevel getMaxZoomLevel() { return maxZoomLevel; }
    public EditorKey getRelatedMapKey() { return relatedMapKey; }
    public List<PointF> getArea() { return area; }
}
