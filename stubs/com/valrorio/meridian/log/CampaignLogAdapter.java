// Stand-in for the map SDK's campaign log (not served): lines logged per campaign by the campaign engine.
package com.valrorio.meridian.log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampaignLogAdapter {
    private static final CampaignLogAdapter shared = new CampaignLogAdapter();
    private final Map<String, List<String>> logs = new HashMap<>();
    private final Map<String, Date> lastTriggered = new HashMap<>();

    public static CampaignLogAdapter getShared() {
        return shared;
    }

    public synchronized void log(String campaignId, String line, boolean triggered) {
        List<String> l = logs.get(campaignId);
        if (l == null) logs.put(campaignId, l = new ArrayList<>());
        l.add(line);
        if (triggered) lastTriggered.put(campaignId, new Date());
    }

    public synchronized List<String> getLogsForCampaign(String campaignId) {
        List<String> l = logs.get(campaignId);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    /** "-" when never triggered. */
    public synchronized String getLastTriggeredStringForCampaign(String campaignId) {
        Date d = lastTriggered.get(campaignId);
        return d == null ? "-" : DateFormat.getDateTimeInstance().format(d);
    }
}
