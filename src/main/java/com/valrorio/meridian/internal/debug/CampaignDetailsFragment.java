/*
 * Shows one campaign's debug details as a RecyclerView list: eleven fixed rows, then three rows
 * for each beacon address, then a logs header and one row per log entry. onCreateView builds the
 * adapter and a location manager from the "EDITOR_KEY" argument. onStart reads "CampaignId" into
 * static fields, clears the campaign and sends a CampaignInfoRequest whose listeners receive the
 * result. onResume loads the campaign's logs and registers on ReportBus, and onPause undoes both.
 * Beacon updates from the bus rebind the list, while refreshAdapter swaps in a fresh adapter and
 * sends the activity a new title.
 */
package com.valrorio.meridian.internal.debug;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.debug.CampaignDetailsErrorListener;
import app.debug.CampaignDetailsPageListener;
import app.debug.ResetCampaignClickListener;
import app.debug.ShareCampaignLogsClickListener;

import com.valrorio.meridian.R;
import com.valrorio.meridian.campaigns.Campaign;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.report.ReportBus;
import com.valrorio.meridian.location.Beacon;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianLocationManager;
import com.valrorio.meridian.log.CampaignLogAdapter;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.requests.CampaignInfoRequest;
import com.valrorio.meridian.requests.MeridianJSONRequest;
import com.valrorio.meridian.views.RippleView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CampaignDetailsFragment extends Fragment implements MeridianLocationManager.LocationUpdateListener {

    /**
     * Used by the adapter to report a view type it has no binding for.
     */
    public static final MeridianLogger logger = MeridianLogger.forTag("CampaignDetailsFragment").andFeature(MeridianLogger.Feature.CAMPAIGNS);

    /**
     * Static, so every instance of this fragment shares one campaign id and campaign; the adapters
     * read these directly.
     */
    public static String campaignId = null;
    public static Campaign campaign = null;

    public BaseDetailsAdapter adapter;
    public EditorKey editorKey;

    public MeridianLocationManager locationManager;

    /**
     * Set when the editor key or campaign id is missing; the adapter then shows a single error
     * row.
     */
    public boolean campaignLoadFailed = false;
    public MeridianJSONRequest infoRequest;

    public List<Beacon> visibleBeacons;
    public List<String> campaignLogs;

    public RecyclerView recyclerView;
    /**
     * Each address produces a header, threshold and RSSI row; null means no beacon rows.
     */
    public ArrayList<String> beaconAddresses = null;

    public abstract class BaseDetailsAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

        /**
         * A common base type so that header and item holders can both be returned from
         * onCreateViewHolder.
         */
        public class BaseViewHolder extends RecyclerView.ViewHolder {

            public BaseViewHolder(View v) {
                super(v);
            }
        }

        BaseDetailsAdapter() {}

        @Override
        public int getItemCount() {

            // Before the campaign is loaded the list is empty, or has one row at position 0 when
            // loading failed; that row binds as the Reset type and shows the error text.
            if (campaign == null)
                return campaignLoadFailed ? 1 : 0;

            // Worked example: 2 addresses and 4 logs give 11 + 6 + 4 + 1 = 22 rows. Positions
            // 11–16 hold the beacon triplets, 17 is the logs header and 18–21 are the logs.
            int numBeacons = beaconAddresses == null ? 0 : beaconAddresses.size() * 3; // Beacon | Threshold | Rssi
            // With no logs this is -1, which cancels the trailing +1, so 2 addresses and no logs
            // give 17 rows and no logs header.
            int numLogs = campaignLogs == null || campaignLogs.size() == 0 ? -1 : campaignLogs.size();
            return 11 + numBeacons + numLogs + 1;

        }

        @Override
        public int getItemViewType(int position) {
            // Fixed rows map to view types, with 0 used for every section header. Any other value
            // marks an item row, and the value chooses what onBindViewHolder puts in it.
            switch(position) {
                case 1: // Campaign Info
                    return 0;
                case 7: // Broadcast
                    return 0;
                case 10: // Last Triggered
                    return 9;
                case 0: // Reset Campaign
                    return 2;
                case 2: // Title
                    return 3;
                case 3: // ID
                    return 4;
                case 4: // Type
                    return 10;
                case 5: // Action
                    return 5;
                case 6: // Message or Target
                    return 6;
                case 8: // Status
                    return 7;
                case 9: // Schedule
                    return 8;

                default: // Beacon Data
                    // Beacon rows start at position 11 and repeat in triplets. For example,
                    // position 15 gives index 4, and 4 % 3 = 1, which is the threshold row of the
                    // second address.
                    int index = position - 11;
                    if (index < beaconAddresses.size() * 3) {
                        switch (index % 3) {
                            case 0:
                                return 0; // Beacon header
                            case 1:
                                return 11; // Threshold
                            case 2:
                                return 12; // Rssi
                        }
                    }

                    // After the beacon triplets the first row is the logs header, and the rows
                    // after it are log entries.
                    index = index - beaconAddresses.size() * 3;
                    if (index == 0) {
                        return 0; // Logs header
                    }
                    else
                        return 13; // Log
            }
        }

        public class HeaderViewHolder extends BaseViewHolder {
            public TextView headerText;
            public View separatorView;

            public HeaderViewHolder(View v) {
                super(v);
                headerText = v.findViewById(R.id.mr_section_header);
                // getContext is null when the fragment is not attached, so the header color is
                // applied only while attached.
                if (getContext() != null) {
                    headerText.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_color_primary));
                }
                separatorView = v.findViewById(R.id.mr_section_separator);
            }
        }
    }

    public class DetailsAdapter extends BaseDetailsAdapter {
        /**
         * Exposes the enclosing fragment to whoever holds this adapter.
         */
        public final CampaignDetailsFragment fragment = CampaignDetailsFragment.this;

        public class ItemViewHolder extends BaseViewHolder {
            public RippleView rippleView;
            public TextView titleText;
            public TextView detailText;

            public ItemViewHolder(RippleView v) {
                super(v);
                rippleView = v;
                titleText = v.findViewById(R.id.mr_cl_section_name);
                // Relies on the adapter's context field, which onCreateViewHolder sets before
                // constructing this holder.
                titleText.setTextColor(ContextCompat.getColor(context, R.color.mr_color_secondary));
                detailText = v.findViewById(R.id.mr_cl_section_detail);
                detailText.setTextColor(ContextCompat.getColor(context, R.color.mr_color_secondary));
            }
        }

        public Context context;

        DetailsAdapter() {
            super();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Must be assigned before any ItemViewHolder is built, since its constructor reads
            // context for the text colors.
            context = parent.getContext();

            // View type 0 gets the section header layout, and every other type shares the
            // RippleView item layout.
            switch(viewType) {
                case 0:

                    HeaderViewHolder headerViewHolder =  new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.mr_list_section_header, parent, false));
                    return headerViewHolder;

                default:
                    RippleView sectionList = (RippleView) LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.mr_debug_list_item_fragment, parent, false);

                    ItemViewHolder itemViewHolder =  new ItemViewHolder(sectionList);
                    return itemViewHolder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Only header rows (type 0) are HeaderViewHolders, so the cast is guarded by the view
            // type.
            if (getItemViewType(position) == 0) {
                ((HeaderViewHolder) holder).separatorView.setVisibility(View.VISIBLE);
            }

            if (getItemViewType(position) == 0) {

                TextView headerText = ((HeaderViewHolder) holder).headerText;

                if (position == 1) { // Info Header
                    headerText.setText("Info");
                }
                else if (position == 7) { // Broadcast Header
                    headerText.setText("Broadcast");
                }
                else {

                    // Beacon headers show the address with "ON ENTER" or "ON EXIT" taken from the
                    // campaign's getOnEnter. For example, position 14 gives index 3, and 3 / 3 = 1
                    // selects the second address. An index past the triplets is the logs header.
                    int index = position - 11;
                    String onEnter = campaign.getOnEnter() ? "ON ENTER" : "ON EXIT";

                    if (index / 3 < beaconAddresses.size()) {
                        String address = beaconAddresses.get(index / 3);
                        headerText.setText(address + " " + onEnter);
                    }
                    else {
                        String logHeader = "Logs";
                        // The export hint appears only when there are log rows to click.
                        if (campaignLogs != null && campaignLogs.size() != 0)
                            logHeader += "\t(Click Log to Export)";
                        headerText.setText(logHeader);
                    }
                }
            }
            else if (getItemViewType(position) == 3) { // Title
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.titleText.setText(R.string.mr_debug_mode_title);
                itemViewHolder.detailText.setText(campaign.getTitle());
            }
            else if (getItemViewType(position) == 4) { // Id
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.titleText.setText(R.string.mr_debug_mode_id);
                itemViewHolder.detailText.setText(campaign.getKey().getId());
            }
            else if (getItemViewType(position) == 5) { // Action

                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.titleText.setText(R.string.mr_debug_mode_action);
                // A null or empty target URL means the campaign shows a message; otherwise it
                // links to the URL.
                if (campaign.getTargetUrl() == null || campaign.getTargetUrl().length() == 0)
                    itemViewHolder.detailText.setText(R.string.mr_debug_mode_message);
                else
                    itemViewHolder.detailText.setText(R.string.mr_debug_mode_link);

            }
            else if (getItemViewType(position) == 6) { // Message or Target

                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                if (campaign.getTargetUrl() == null || campaign.getTargetUrl().length() == 0) {
                    itemViewHolder.titleText.setText(R.string.mr_debug_mode_message);
                    itemViewHolder.detailText.setText(campaign.getMessage());
                }
                else {
                    itemViewHolder.titleText.setText(R.string.mr_debug_mode_target);
                    itemViewHolder.detailText.setText(campaign.getTargetUrl());
                }
            }
            else if (getItemViewType(position) == 9) { // Last Triggered

                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.titleText.setText(R.string.mr_debug_mode_last_triggered);
                itemViewHolder.detailText.setText(CampaignLogAdapter.getShared().getLastTriggeredStringForCampaign(campaign.getKey().getId()));
            }
            else if (getItemViewType(position) == 13) { // Log

                // Skips the 11 fixed rows, the beacon triplets and the logs header. With 2
                // addresses, position 18 gives 18 - 11 - 6 - 1 = 0, the first log.
                int index = position - 11 - beaconAddresses.size() * 3 - 1;
                String log = campaignLogs.get(index);

                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.titleText.setText(log);
                itemViewHolder.detailText.setVisibility(View.GONE);
                // Clicking a log row hands this adapter and that log's text to
                // ShareCampaignLogsClickListener.
                itemViewHolder.rippleView.setOnClickListener(new ShareCampaignLogsClickListener(this, log));
            }
            else if (getItemViewType(position) == 11) { // Threshold

                // (position - 11) / 3 gives the address for this triplet, for example position 12
                // gives 0.
                String address = beaconAddresses.get((position - 11) / 3);

                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.titleText.setText(R.string.mr_debug_mode_threshold);

                // Passive campaigns (case-insensitive match) show "-" without checking the
                // threshold map.
                if (campaign.getType().equalsIgnoreCase("passive")) {
                    itemViewHolder.detailText.setText("-");
                }
                else {
                    Map<String, Integer> rssiMap = campaign.getRSSIThreshold();
                    // A null map, or one with no entry for this address, also shows "-"; otherwise
                    // the stored threshold is shown.
                    if (rssiMap == null || !rssiMap.containsKey(address)) {
                        itemViewHolder.detailText.setText("-");
                    }
                    else {
                        String val = "" + rssiMap.get(address);
                        itemViewHolder.detailText.setText(val);
                    }
                }
            }
            else if (getItemViewType(position) == 12) { // Rssi

                String address = beaconAddresses.get((position - 11) / 3);

                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.titleText.setText(R.string.mr_debug_mode_rssi);

                // Shows the RSSI of the first visible beacon whose address matches, returning
                // early; with no match or no beacon data yet it shows "0".
                if (visibleBeacons != null) {
                    for (Beacon beacon : visibleBeacons) {
                        if (beacon.getAddress().equals(address)) {
                            String val = "" + beacon.getRssi();
                            itemViewHolder.detailText.setText(val);
                            return;
                        }
                    }
                }
                itemViewHolder.detailText.setText("0");

            }
            else if (getItemViewType(position) == 10) { // Type

                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.titleText.setText(R.string.mr_debug_mode_type);

                String type = campaign.getType();
                // Only "active", compared case-insensitively, shows the active label; any other
                // type shows passive.
                if (type.equalsIgnoreCase("active"))
                    itemViewHolder.detailText.setText(R.string.mr_debug_mode_active);
                else
                    itemViewHolder.detailText.setText(R.string.mr_debug_mode_passive);
            }
            else if (getItemViewType(position) == 2) { // Reset

                // When loading failed this row shows the error text instead, and no reset click
                // listener is attached.
                if (!campaignLoadFailed) {
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    itemViewHolder.titleText.setText(R.string.mr_debug_mode_reset_campaign);
                    itemViewHolder.rippleView.setOnClickListener(new ResetCampaignClickListener(this));
                } else {
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    itemViewHolder.titleText.setText(getString(R.string.mr_error_loading_campaign));
                }
            }
            else if (getItemViewType(position) == 7) { // Status
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.titleText.setText(R.string.mr_debug_mode_status);

                if (campaign.isActive()) {
                    itemViewHolder.detailText.setText(R.string.mr_debug_mode_active);
                }
                else {
                    itemViewHolder.detailText.setText(R.string.mr_debug_mode_inactive);
                    // Inactive campaigns get a translucent tint (alpha 50) on the row background.
                    itemViewHolder.rippleView.setBackgroundColor(Color.argb(50, 253, 78, 30));
                }
            }
            else if (getItemViewType(position) == 8) { // Schedule

                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.titleText.setText(R.string.mr_debug_mode_schedule);

                // Campaigns that always broadcast show a fixed label in place of the rule string.
                if (campaign.isAlwaysBroadcast()) {
                    itemViewHolder.detailText.setText(R.string.mr_debug_mode_always);
                }
                else {
                    itemViewHolder.detailText.setText(campaign.getRuleString());
                }
            }
            else {
                // Reached for view types that have no binding branch here, such as the Campaign
                // Info header's type when reached through a different path.
                logger.e("Unhandled details type %d", getItemViewType(position));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.mr_debug_list_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.mr_dlf_sections);
        // The adapter is created before arguments are read; until the campaign is loaded,
        // getItemCount reports zero rows or a single error row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DetailsAdapter();
        recyclerView.setAdapter(adapter);


        // Without arguments there is no editor key and no location manager, and onStart will send
        // no request.
        if (getArguments() != null) {
            editorKey = (EditorKey) getArguments().getSerializable("EDITOR_KEY");
            // This fragment is passed as the location listener, but its location callbacks are
            // empty.
            locationManager = new MeridianLocationManager(getContext(), editorKey, this);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with onResume: listening and bus registration last only while the fragment is
        // resumed.
        if (locationManager != null)
            locationManager.stopListeningForLocation();

        ReportBus.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // campaignId is set in onStart, which runs before onResume, so logs are fetched for the
        // current campaign each time the fragment resumes.
        if (campaignId != null) {
            campaignLogs = CampaignLogAdapter.getShared().getLogsForCampaign(campaignId);
        }

        if (locationManager != null)
            locationManager.startListeningForLocation();

        ReportBus.getInstance().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getArguments() != null) {
            campaignId = getArguments().getString("CampaignId");
            // Clearing the campaign makes the adapter report no rows until the request's listener
            // supplies a new one.
            campaign = null;

            // A missing key or id marks the load as failed and sends no request.
            if (editorKey == null || campaignId == null) {
                campaignLoadFailed = true;
                return;
            }


            // Any earlier request is cancelled before a new one is issued, for example when the
            // fragment restarts.
            if (infoRequest != null)
                infoRequest.cancel();

            campaignLoadFailed = false;
            // The success and error listeners receive this fragment and handle the response.
            infoRequest = new CampaignInfoRequest.Builder()
                                .setAppKey(editorKey)
                                .setCampaignId(campaignId)
                                .setListener(new CampaignDetailsPageListener(this))
                                .setErrorListener(new CampaignDetailsErrorListener(this))
                                .build();
            infoRequest.sendRequest();
        }
    }

    @Subscribe
    public void onVisibleBeaconDataUpdate(ReportBus.VisibleBeaconsResult result) {
        // Keep the most recently seen beacons and refresh the list
        visibleBeacons = new ArrayList<>(result.beacons);
        // Rebinding every row lets the RSSI rows pick up the new beacon list.
        adapter.notifyDataSetChanged();
    }

    // Rebuild the adapter and update the activity title
    public static void refreshAdapter(CampaignDetailsFragment fragment) {

        // DetailsAdapter is an inner class, so it is created through the fragment instance; a new
        // adapter replaces the old one rather than notifying it.
        fragment.adapter = fragment.new DetailsAdapter();
        fragment.recyclerView.setAdapter(fragment.adapter);

        // Titles are sent only while attached, and the host activity must implement
        // OnCampaignSelectedListener, as CampaignDebugActivity does. If there is no campaign and
        // no failure, the title is left unchanged.
        if (fragment.isAdded() && fragment.getActivity() != null) {
            if (campaign != null) {
                ((CampaignListFragment.OnCampaignSelectedListener)fragment.getActivity()).onTitleChanged(campaign.getTitle());
            }
            else if (fragment.campaignLoadFailed) {
                String title = fragment.getString(R.string.mr_error_title);
                ((CampaignListFragment.OnCampaignSelectedListener)fragment.getActivity()).onTitleChanged(title);
            }
        }
    }

    /**
     * The location callbacks are no-ops; the RSSI values on this screen come from the ReportBus
     * subscription.
     */
    @Override
    public void onLocationUpdate(MeridianLocation location) {
    }

    @Override
    public void onEnableBluetoothRequest() {
    }

    @Override
    public void onEnableGPSRequest() {
    }

    @Override
    public void onLocationError(Throwable throwable) {
    }

    @Override
    public void onEnableWiFiRequest() {
    }
}
