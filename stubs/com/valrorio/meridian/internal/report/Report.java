// Stand-in for the map SDK's debug report (not served): comment, device, map state and log, sent as JSON.
package com.valrorio.meridian.internal.report;

import org.json.JSONException;
import org.json.JSONObject;

public class Report {
    public static class Device {
        public final JSONObject json;

        public Device(JSONObject json) {
            this.json = json;
        }
    }

    public static class Meridian {
        public final JSONObject json;

        public Meridian(JSONObject json) {
            this.json = json;
        }
    }

    private String comment;
    private Device device;
    private Meridian meridian;
    private String log;

    public void setComment(String comment) { this.comment = comment; }
    public void setDevice(Device device) { this.device = device; }
    public void setMeridian(Meridian meridian) { this.meridian = meridian; }
    public void setLog(String log) { this.log = log; }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("comment", comment).put("device", device == null ? null : device.json)
                .put("meridian", meridian == null ? null : meridian.json).put("log", log);
    }
}
