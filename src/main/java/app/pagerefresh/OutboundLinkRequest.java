/*
 * Calls the outbound_link endpoint only for the call itself: parse accepts any JSON, and the
 * onResponse and execute overrides just delegate to BaseRequest.
 */
package app.pagerefresh;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import okhttp3.Response;

public class OutboundLinkRequest extends BaseRequest
{
    public OutboundLinkRequest() {
        super("kurogo", "outbound_link");
    }

    @Override
    public boolean parse(JsonNode json) {
        // The response content is not used.
        return true;
    }

    @Override
    public void onResponse(okhttp3.Call request, Response response) throws IOException {
        super.onResponse(request, response);
    }

    @Override
    public void execute() {
        super.execute();
    }
}
