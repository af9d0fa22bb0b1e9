// Stand-in for the map SDK's campaign request (not served): GET {base}/api/locations/{app}/campaigns (pages of
// {"results":[...]}) or .../campaigns/{id}; the listener gets the JSON object of each answer.
package com.valrorio.meridian.requests;

import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONObject;

public class CampaignInfoRequest extends MeridianJSONRequest<JSONObject> {
    private final EditorKey appKey;
    private final String campaignId;

    private CampaignInfoRequest(EditorKey appKey, String campaignId, Listener<JSONObject> listener, ErrorListener errorListener) {
        super(listener, errorListener);
        this.appKey = appKey;
        this.campaignId = campaignId;
    }

    @Override
    protected String getUrl() {
        return apiUrl(appKey, campaignId == null ? "campaigns" : "campaigns/" + Uri.encode(campaignId));
    }

    @Override
    protected JSONObject parseJSON(JSONObject json) {
        return json;
    }

    public static class Builder {
        private EditorKey appKey;
        private String campaignId;
        private Listener<JSONObject> listener;
        private ErrorListener errorListener;

        public Builder setAppKey(EditorKey appKey) { this.appKey = appKey; return this; }
        public Builder setCampaignId(String campaignId) { this.campaignId = campaignId; return this; }
        public Builder setListener(Listener<JSONObject> listener) { this.listener = listener; return this; }
        public Builder setErrorListener(ErrorListener errorListener) { this.errorListener = errorListener; return this; }

        public MeridianJSONRequest<JSONObject> build() {
            return new CampaignInfoRequest(appKey, campaignId, listener, errorListener);
        }
    }
}
