/*
 * Calls the "locatesite" endpoint and shows any prompts it returns. LocateSiteTask passes the
 * reply to processResponse. processResponse parses it with a fresh ResponseParser, handing over
 * this request and its forceRefresh flag, and parse collects each non-null entry of the "prompt"
 * object into prompts. The prompts reach the UI thread through PromptUpdateRunnable only when
 * parsing succeeded, an activity is current, busy is false and the same prompts are not already
 * showing.
 */
package app.pagerefresh;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

import app.util.DialogUtils;
import app.util.PromptUpdateRunnable;

import welbemex.kurogo.api.OKGoInterceptor;
import welbemex.kurogo.application.KurogoApplication;

/**
 * Requests "locatesite" and shows the prompts it returns.
 */
public class LocateSiteRequest extends BaseRequest {

    // static volatile fields
    public static volatile boolean busy;
    /** Whether the link being followed may switch the site (UrlNavigator.switchSite sets it). */
    public static volatile boolean siteSwitchAllowed;
    /**
     * Keys and texts come straight from the prompt object; a repeated key replaces the earlier
     * text.
     */
    public volatile HashMap<String, String> prompts = new HashMap<>();
    public boolean forceRefresh;

    public LocateSiteRequest() {
        super("kurogo", "locatesite");
        this.forceRefresh = true;
    }

    public LocateSiteRequest(boolean forceRefresh) {
        super("kurogo", "locatesite");
        this.forceRefresh = forceRefresh;
    }

    /**
     * Returns false when the reply has no prompt object. Otherwise it returns true, even when
     * every entry was null and prompts stays empty.
     */
    @Override
    public boolean parse(JsonNode result) {
        JsonNode promptNode = result.get("prompt");
        if (promptNode != null && !promptNode.isNull()) {

            Iterator<Map.Entry<String, JsonNode>> fields = promptNode.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> item = fields.next();
                if (item != null && item.getKey() != null && item.getValue() != null &&
                        !item.getValue().isNull()) {
                    prompts.put(item.getKey(), item.getValue().asText());
                }
            }


            JsonNode summaryNode = result.get("summary");
            if (summaryNode != null) {
                summaryNode.isNull();
            }
            return true;
        }

        return false;
    }


    public void processResponse(final Response response) throws IOException {

        // A new parser is created for each reply, so state from an earlier locatesite reply is not
        // reused.
        responseCache = new ResponseParser();

        if (OKGoInterceptor.isGatewayTimeout(response)) {
            return;
        }

        if (response.isSuccessful()) {

            ResponseBody body = response.body();
            if (body != null) {
                String responseStr = body.string();
                responseCache.parseLocateSite(
                        responseStr,
                        this, this.forceRefresh);

                boolean parseSuccess = responseCache.succeeded;
                if (KurogoApplication.instance.currentActivity == null || !parseSuccess) {
                    return;
                }

                if (!busy && !prompts.isEmpty()) {
                    HashMap<String, String> promptMap = prompts;
                    String _tag = DialogUtils.TAG;
                    // Show the prompts unless the same ones are already showing.
                    synchronized (DialogUtils.class) {
                        // Maps are compared by content, so a new map with the same keys and texts
                        // is not shown again while its dialog is showing. The lock on
                        // DialogUtils.class keeps the check and the assignment together.
                        if (!DialogUtils.isShowing || !promptMap.equals(DialogUtils.prompts)) {
                            DialogUtils.prompts = promptMap;
                            KurogoApplication.instance.currentActivity.runOnUiThread(
                                    new PromptUpdateRunnable(promptMap));
                        }
                    }
                }
            }

        }

        busy = false;
        response.close();
    }


}
