/*
 * Collects campaign definitions from a paged request and then builds one CampaignCache for the
 * app. onResponse filters each page's "results" to campaigns whose "active" field is "true". When
 * maps are shown, it records per-beacon RSSI levels in CampaignCache.G0 and passes beacon ids to
 * CampaignCache.f. Otherwise it gathers whole campaign objects into mapLessCampaigns. onComplete
 * builds the cache from locationData, or from that gathered array, stores it in cacheOwner.val$b,
 * and runs the follow-up work on a new thread.
 */
package app.campaigns;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.campaigns.CampaignCache;
import com.valrorio.meridian.campaigns.CampaignCache$b;
import com.valrorio.meridian.location.ClientLocationData;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.util.Strings;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignPageListener implements MeridianRequest.PageListener {
    public final CampaignCache$b cacheOwner;
    public final ClientLocationData locationData;
    /**
     * Filled by onResponse and read by onComplete, so onComplete sees only campaigns appended
     * before it runs.
     */
    public final JSONArray mapLessCampaigns;

    public CampaignPageListener(CampaignCache$b cacheOwner, ClientLocationData locationData, JSONArray mapLessCampaigns)
    {
        this.cacheOwner = cacheOwner;
        this.locationData = locationData;
        this.mapLessCampaigns = mapLessCampaigns;
    }

    @Override
    public void onComplete() {
        CampaignCache cache;
        // The maps setting decides which CampaignCache constructor is used, and it must match the
        // branch taken in onResponse, which filled mapLessCampaigns only when maps were off.
        if (Meridian.getShared().showMaps())
            cache = new CampaignCache(cacheOwner.val$a.getId(),
                    locationData.getLocationBeaconUUID(),
                    locationData.getProximityBeaconUUID(),
                    locationData.getBeaconsJSON(),
                    locationData.getProximityBeaconsJSON(),
                    null);
        else
        {
            CampaignCache.E0.d("Found %d map-less campaigns: ", mapLessCampaigns.length());
            cache = new CampaignCache(cacheOwner.val$a.getId(),
                    locationData.getProximityBeaconUUID(),
                    mapLessCampaigns,
                    null);
        }

        // The cache is registered only when both size sums are positive. With zero on either side,
        // nothing is stored and no thread is started.
        if (cache.I0.size() + cache.K0.size() > 0 && cache.L0.size() + cache.M0.size() > 0)
        {
            cacheOwner.val$b.put(cacheOwner.val$a.getId(), cache);

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    CampaignCache.d(cacheOwner.val$c, cacheOwner.val$b);
                    cacheOwner.val$d.run();
                }
            })).start();
        }
        else {
            CampaignCache.E0.d("AppKey has no campaigns, stopping monitoring");
        }
    }

    @Override
    public void onResponse(Object response) {
        JSONObject jsonObject = (JSONObject) response;

        // A response without a "results" array adds nothing.
        JSONArray campaigns = jsonObject.optJSONArray("results");
        if (campaigns != null) {
            for (int i = 0; i < campaigns.length(); i++) {
                try {
                    // optString yields an empty string for a missing key, so a campaign without
                    // "active" is skipped just like "false". The comparison ignores case.
                    if (campaigns.getJSONObject(i).optString("active").equalsIgnoreCase("true")) {
                        CampaignCache.E0.i("Start monitoring campaign %s", campaigns.getJSONObject(i).optString("id"));

                        if (Meridian.getShared().showMaps()) {
                            boolean active = campaigns.getJSONObject(i).optString("type").equalsIgnoreCase("active");
                            // only active campaigns get rssi trigger levels
                            if (active) {
                                String campaignId = campaigns.getJSONObject(i).optString("id");
                                // Active campaigns with an empty or null id are skipped entirely,
                                // including their "beacons" list below.
                                if (Strings.isNullOrEmpty(campaignId))
                                    continue;
                                HashMap<String, Integer> rssiLevels = new HashMap<>();
                                // add beacon-specific rssi trigger levels
                                if (campaigns.getJSONObject(i).has("beacons_rssi_trigger_level")) {
                                    JSONObject beaconReference = campaigns.getJSONObject(i).getJSONObject("beacons_rssi_trigger_level");
                                    Iterator<String> keys = beaconReference.keys();
                                    while (keys.hasNext()) {
                                        String uuid = keys.next();
                                        JSONArray locationBeacons = locationData.getProximityBeaconsJSON();
                                        // Without proximity beacon JSON there is nothing to match,
                                        // so every key is skipped.
                                        if (locationBeacons == null)
                                            continue;
                                        for (int j = 0; j < locationBeacons.length(); j++) {
                                            JSONObject beacon = locationBeacons.getJSONObject(j);
                                            JSONObject beaconCampaigns = beacon.optJSONObject("campaigns");
                                            if (beaconCampaigns == null)
                                                continue;
                                            // Matching is done on the text of the beacon's
                                            // "campaigns" object, so any occurrence of the id
                                            // string counts.
                                            if (beaconCampaigns.toString().contains(campaignId)) {
                                                String minorMajorKey = beacon.optString("major") + "/" + beacon.optString("minor");
                                                // The key is major then minor, e.g. "10/3". A level
                                                // that is missing or cannot be read as a number
                                                // under that key becomes -60.
                                                rssiLevels.put(minorMajorKey, beaconReference.optInt(uuid, -60));
                                            }
                                        }
                                    }
                                }

                                // The map is stored even when empty, so every active campaign with
                                // an id gets an entry in G0.
                                CampaignCache.G0.put(campaignId, rssiLevels);
                            }

                            if (campaigns.getJSONObject(i).has("beacons")) {
                                JSONArray beacons = campaigns.getJSONObject(i).getJSONArray("beacons");
                                for (int j = 0; j < beacons.length(); j++)
                                    CampaignCache.f(beacons.getString(j));
                            }
                            // Skips the map-less handling below, so with maps shown nothing is
                            // ever added to mapLessCampaigns.
                            continue;
                        } else {
                            if (campaigns.getJSONObject(i).has("beacon_uuid_major"))
                                CampaignCache.f(campaigns.getJSONObject(i).getInt("beacon_uuid_major") + "");

                            mapLessCampaigns.put(campaigns.optJSONObject(i));
                        }
                    }
                } catch (JSONException jsonError) {
                    CampaignCache.E0.d("(Error parsing JSON) %s", jsonError.toString());
                    continue;
                }
            }
        }
    }
}
