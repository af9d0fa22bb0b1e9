/*
 * Requests the sites endpoint and saves its "sites" node, wrapped as {"sites": …}, as the
 * SiteIdsList app preference. parse returns false when the node is missing or null. When no app
 * preferences exist, nothing is saved, but parse still returns true. The onResponse override only
 * delegates to BaseRequest.
 */
package app.pagerefresh;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

import okhttp3.Response;

import welbemex.kurogo.application.AppConfig;

public class SitesRequest extends BaseRequest {
    public SitesRequest() {
        super("kurogo", "sites");
    }

    @Override
    public boolean parse(JsonNode json) {
        JsonNode mainNode = json.get("sites");
        if(mainNode != null && !mainNode.isNull()) {
            JsonFactory jsonFactory = new JsonFactory();
            ObjectMapper mapper = new ObjectMapper(jsonFactory);
            jsonFactory.setCodec(mapper);
            // The wrapper makes the stored string a JSON object holding the node under the key
            // "sites".
            ObjectNode sitesNode = mapper.createObjectNode();
            sitesNode.set("sites", mainNode);
            if(AppConfig.getAppPreferences() != null) {
                AppConfig.setAppPref("SiteIdsList", sitesNode.toString());
            }
            return true;
        }
        return false;
    }

    @Override
    public void onResponse(okhttp3.Call request, Response response) throws IOException {
        super.onResponse(request, response);
    }
}
