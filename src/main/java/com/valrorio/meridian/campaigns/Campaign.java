package com.valrorio.meridian.campaigns;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.log.MeridianLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A {@link Campaign} is a message that can be triggered when a device enters or exits the range of location Beacons.
 */
public class Campaign {

    //message id
    public EditorKey key = null;

    //message title
    public String title;

    //message text
    public String message;

    //url string to be opened
    public String targetUrl;

    //message type, "passive" by default
    public String type;

    /**
     * Read from "always_broadcast" and false when absent.
     */
    public boolean alwaysBroadcast = false;

    //used to track if message is active
    public boolean active = false;

    //used to set if message is all-day
    public boolean allday = false;

    /**
     * Not read from JSON, so it stays null unless set.
     */
    public Date startDate;

    public Date endDate;

    //rrule describing the occurrences of a campaign that is not all-day
    public String ruleString;

    //true if beacon_type is on_enter,contains all on enter beaconlist
    public boolean onEnter;
    public ArrayList<String> enterBeacons;

    //true if beacon_type is on_exit, contains all on exit beacons list
    public ArrayList<String> exitBeacons;

    //RSSI threshold per beacon
    public Map<String, Integer> rssiThreshold;

    private static final MeridianLogger sLogger = MeridianLogger.forTag(Campaign.class.getSimpleName());

    /**
     * The collections start empty, never null, so fromJSON can append to them directly and callers
     * can iterate without null checks.
     */
    public Campaign() {
        this.enterBeacons = new ArrayList<String>();
        this.exitBeacons = new ArrayList<String>();

        this.rssiThreshold = new HashMap<String, Integer>();
    }

    /**
     * Missing string keys become empty strings and missing flags become false. The type defaults
     * to "passive". fromJSON never sets startDate or endDate.
     */
    public static Campaign fromJSON(JSONObject obj) {

        Campaign message = new Campaign();

        message.setKey(EditorKey.forApp(obj.optString("id")));
        message.setTitle(obj.optString("title"));
        message.setMessage(obj.optString("message"));
        message.setTargetUrl(obj.optString("target_url"));
        message.setType(obj.optString("type", "passive"));
        message.setAlwaysBroadcast(obj.optBoolean("always_broadcast", false));
        message.setActive(obj.optBoolean("active", false));
        message.setAllday(obj.optBoolean("allday", false));

        //the rule string is only read for campaigns that are not all-day
        if (!message.getAllday()) {
            // For all-day campaigns ruleString stays null.
            message.setRuleString(obj.optString("rrule_text"));
        }

        // Only "on_enter" and "on_exit" fill a beacon list. Any other or missing beacon_type
        // leaves onEnter false and both lists empty.
        if (obj.optString("beacon_type").equals("on_enter")) {

            message.onEnter = true;

            if (obj.has("beacons")) {

                JSONArray beacons = obj.optJSONArray("beacons");

                for (int ii = 0; beacons != null && ii < beacons.length(); ++ii) {
                    message.enterBeacons.add(beacons.optString(ii));
                }
            }

        } else if (obj.optString("beacon_type").equals("on_exit")) {

            // onEnter is false both here and when beacon_type is unrecognised, so it alone cannot
            // tell an exit campaign apart.
            message.onEnter = false;

            if (obj.has("beacons")) {

                JSONArray beacons = obj.optJSONArray("beacons");

                for (int ii = 0; beacons != null && ii < beacons.length(); ++ii) {
                    message.exitBeacons.add(beacons.optString(ii));
                }
            }
        }

        //add threshold value
        if (obj.has("beacons_rssi_trigger_level")) {

            JSONObject thresholdValue = obj.optJSONObject("beacons_rssi_trigger_level");

            if (thresholdValue != null) {

                Iterator<String> iterator = thresholdValue.keys();

                while(iterator.hasNext()){
                    String key = iterator.next();

                    // optInt gives 0 for a value that is not numeric. Each beacon id appears once
                    // because JSON object keys are unique.
                    message.rssiThreshold.put(key, thresholdValue.optInt(key));
                }
            }
        }

        return message;
    }

    @Override
    public boolean equals(Object o) {

        if (o == null || !(o instanceof Campaign)) return false;

        Campaign that = (Campaign)o;

        // Campaigns are equal by key alone, whatever their other fields hold. hashCode must stay
        // consistent with this.
        return this.getKey().equals(that.getKey());
    }

    /** True if the campaign is enabled, or false if it's disabled */
    public boolean isActive() {
        return active;
    }

    public boolean isAlwaysBroadcast() {
        return this.alwaysBroadcast;
    }

    public void setAlwaysBroadcast(boolean alwaysBroadcast) {
        this.alwaysBroadcast = alwaysBroadcast;
    }

    /** Sets whether the campaign is to be triggered */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** True if the campaign is for all day */
    public boolean getAllday() {
        return allday;
    }

    /** Sets whether the campaign is for all day */
    public void setAllday(boolean allday) {
        this.allday = allday;
    }

    /** Gets the end date */
    public Date getEndDate() {
        return endDate;
    }

    /** Sets the end date */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Returns the live list, so changes made by the caller alter this campaign.
     */
    public ArrayList<String> getEnterBeacons() {
        return enterBeacons;
    }

    public ArrayList<String> getExitBeacons() {
        return exitBeacons;
    }

    public EditorKey getKey() {
        return key;
    }

    public void setKey(EditorKey key) {
        this.key = key;
    }

    /** Gets the message */
    public String getMessage() {
        return message;
    }

    /** Sets the message */
    public void setMessage(String message) {
        this.message = message;
    }

    public boolean getOnEnter() {
        return onEnter;
    }

    public Map<String, Integer> getRSSIThreshold() {
        return rssiThreshold;
    }

    /** Gets the RRULE string, used for getting repeating dates */
    public String getRuleString () {
        return ruleString;
    }

    /** Sets the RRULE string, used for getting repeating dates */
    public void setRuleString(String ruleString) {
        this.ruleString = ruleString;
    }

    /** Gets the start date */
    public Date getStartDate() {
        return startDate;
    }

    /** Sets the start date */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /** Gets the target url */
    public String getTargetUrl() {
        return targetUrl;
    }

    /** Sets the target url */
    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /** Gets the title */
    public String getTitle() {
        return title;
    }

    /** Sets the title */
    public void setTitle(String title) {
        this.title = title;
    }

    /** Gets the type ("passive" by default) */
    public String getType() {
        return type;
    }

    /** Sets the type */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int hashCode() {
        return this.getKey().hashCode();
    }

    @Override
    public String toString() {
        // Unlike the other fields, the title is printed without quotes.
        return "Campaign{" +
                "id='" + key.getId() + '\'' +
                ", title=" + title +
                ", message='" + message + '\'' +
                ", targetUrl='" + targetUrl + '\'' +
                ", type='" + type + '\'' +
                ", alwaysBroadcast='" + alwaysBroadcast + '\'' +
                ", active='" + active + '\'' +
                ", allday='" + allday +
                '}';
    }
}
