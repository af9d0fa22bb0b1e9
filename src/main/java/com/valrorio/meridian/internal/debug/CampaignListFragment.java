/*
 * Shows a debug list of device status rows followed by one row per campaign fetched for the
 * current editor key, and reports taps to the hosting activity through OnCampaignSelectedListener.
 * onCreateView builds the RecyclerView and stores the key from the arguments. onResume then either
 * fetches campaigns with CampaignInfoRequest or, when a list is already held, installs a new
 * adapter so every row rebinds. The key and the campaign list are static, so they outlive any one
 * fragment instance and are also read by the reset listeners in this package. Rows are placed by
 * position: seven fixed rows, then campaigns from index 7 on.
 */
package com.valrorio.meridian.internal.debug;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.campaigns.Campaign;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.log.CampaignLogAdapter;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.requests.CampaignInfoRequest;
import com.valrorio.meridian.requests.MeridianJSONRequest;
import com.valrorio.meridian.views.RippleView;

import app.debug.CampaignListErrorListener;
import app.debug.CampaignListPageListener;

import java.util.ArrayList;
import java.util.List;

public class CampaignListFragment extends Fragment {

    /**
     * Logger tagged for this screen under the campaigns feature.
     */
    public static final MeridianLogger logger = MeridianLogger.forTag("CampaignList")
            .andFeature(MeridianLogger.Feature.CAMPAIGNS);

    /**
     * The campaign fetch in flight, kept so onResume can cancel it before starting another.
     */
    public MeridianJSONRequest campaignRequest;
    public RecyclerView sectionsView;
    public SectionsAdapter adapter;
    /**
     * Shared by every instance and read by ResetAllClickListener, ResetSucceededListener and
     * ResetFailedListener, which reset campaigns and restart monitoring for this key.
     */
    public static EditorKey editorKey;
    /**
     * Static cache of campaigns for editorKey. The adapter shows it from position 7 onward, so its
     * size plus seven is the row count. It is set to null when a different key arrives and
     * replaced by an empty list before each fetch.
     */
    public static List<Campaign> campaigns = new ArrayList<>();
    public boolean campaignsLoaded;
    /**
     * Taken from the NOTIFICATIONS_ACTIVE argument, false when absent, and shown in the
     * notifications row.
     */
    public boolean notificationsActive;

    /**
     * Callbacks the host activity must provide: onTitleChanged sets the screen title on each
     * resume, and onCampaignSelected receives the tapped campaign's key id.
     */
    public interface OnCampaignSelectedListener {
        void onCampaignSelected(String key);
        void onTitleChanged(String title);
    }

    /**
     * Public no-argument constructor as fragments require; all state arrives through the arguments
     * bundle.
     */
    public CampaignListFragment() { }

    /**
     * onResume and the campaign row clicks cast getActivity() to OnCampaignSelectedListener, so a
     * host without it fails here on attach rather than at first use.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (!(context instanceof Activity))
            throw new ClassCastException(" calling activity must implement OnCampaignSelectedListener");
        Activity activity = (Activity) context;
        if (!(activity instanceof OnCampaignSelectedListener))
            throw new ClassCastException(activity.toString() + " must implement OnCampaignSelectedListener");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        View v = inflater.inflate(R.layout.mr_debug_list_fragment, container, false);
        sectionsView = (RecyclerView) v.findViewById(R.id.mr_dlf_sections);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        sectionsView.setLayoutManager(layoutManager);
        // The adapter reads the static list directly, so rows reflect whatever campaigns holds at
        // bind time.
        adapter = new CampaignListAdapter();
        sectionsView.setAdapter(adapter);

        if (getArguments() != null) {
            EditorKey appKey = (EditorKey) getArguments().getSerializable("EDITOR_KEY");
            // Only a change of key id invalidates the cache; the same id, or a missing old or new
            // key, keeps the cached campaigns. A missing new key still replaces editorKey with
            // null, and that stops onResume from fetching.
            if (editorKey != null && appKey != null) {
                if (!editorKey.getId().equals(appKey.getId())) {
                    campaigns = null;
                }
            }
            editorKey = appKey;
            notificationsActive = getArguments().getBoolean("NOTIFICATIONS_ACTIVE", false);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing can be cast or titled while the fragment is detached.
        if (getActivity() != null) {
            ((OnCampaignSelectedListener) getActivity()).onTitleChanged("Campaigns");

            // if we have yet to load campaigns, make the request to load new ones
            if (editorKey != null && (campaigns == null || campaigns.size() == 0)) {
                // Only one fetch is kept in flight; an earlier request is cancelled before it is
                // replaced.
                if (campaignRequest != null) {
                    campaignRequest.cancel();
                }

                campaignsLoaded = false;
                // An empty list makes getItemCount return just the seven fixed rows while the
                // request runs. The page and error listeners get this fragment to act on the
                // result.
                campaigns = new ArrayList<>();
                campaignRequest = new CampaignInfoRequest.Builder()
                        .setAppKey(editorKey)
                        .setListener(new CampaignListPageListener(this))
                        .setErrorListener(new CampaignListErrorListener(this))
                        .build();
                campaignRequest.sendRequest();
            } else {
                // With campaigns already cached, a fresh adapter makes every row rebind, which
                // refreshes the device status rows and the last-triggered text.
                adapter = new CampaignListAdapter();
                sectionsView.setAdapter(adapter);
            }
        }
    }

    // region Adapter – handles RecyclerView logic

    public abstract class SectionsAdapter<T extends RecyclerView.ViewHolder> extends
            RecyclerView.Adapter<T> {

        /**
         * Maps each fixed position to a row type: 0 reset all (2), 1 Device header (0), 2 internet
         * (3), 3 Bluetooth (4), 4 location (5), 5 notifications (6), 6 Campaigns header (0). Every
         * later position is a campaign row (1).
         */
        @Override
        public int getItemViewType(int position) {
            switch (position) {
                case 0:
                    return 2;
                case 1:
                    return 0;
                case 2:
                    return 3;
                case 3:
                    return 4;
                case 4:
                    return 5;
                case 5:
                    return 6;
                case 6:
                    return 0;
                default:
                    return 1;
            }
        }

        @Override
        public int getItemCount() {
            // Seven fixed rows plus one per campaign. With 3 campaigns this returns 10, and
            // positions 7 to 9 show campaigns 0 to 2.
            return campaigns.size() + 7;
        }

        @Override
        public void onBindViewHolder(T viewHolder, int position) {
            // Common header step: the subclass calls this first and then sets the title.
            if (getItemViewType(position) == 0) {
                SectionHeaderViewHolder holder = (SectionHeaderViewHolder) viewHolder;
                holder.separatorView.setVisibility(View.VISIBLE);
            }
        }

        public class SectionViewHolder extends
                RecyclerView.ViewHolder {
            public SectionViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class SectionHeaderViewHolder extends SectionViewHolder {
            public TextView titleText;
            public View separatorView;

            public SectionHeaderViewHolder(View v) {
                super(v);
                titleText = (TextView) v.findViewById(R.id.mr_section_header);
                // The fragment context is null once the fragment is detached; the header then
                // keeps the layout's default text colour.
                if (getContext() != null) {
                    titleText.setTextColor(getContext().getColor(R.color.mr_color_primary));
                }
                separatorView = v.findViewById(R.id.mr_section_separator);
            }
        }
    }
    // endregion

    public class CampaignListAdapter extends SectionsAdapter<SectionsAdapter.SectionViewHolder> {
        public Context context;

        @Override
        public SectionsAdapter.SectionViewHolder onCreateViewHolder(ViewGroup parent, int position) {
                // Cached here because CampaignItemViewHolder's constructor reads it to colour its
                // text, so it must be set before any item holder is built. The second argument is
                // the view type from getItemViewType: 0 builds a header holder and every other
                // type builds an item row.
                context = parent.getContext();
                if (position == 0) {
                    return new SectionHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.mr_list_section_header, parent, false));
                } else {
                    RippleView view = (RippleView) LayoutInflater.from(context).inflate(R.layout.mr_debug_list_item_fragment, parent, false);
                    return new CampaignItemViewHolder(view);
                }
        }

        public class CampaignItemViewHolder extends SectionViewHolder {

            public RippleView container;
            public TextView nameText;
            public TextView detailText;

            public CampaignItemViewHolder(RippleView v) {
                super(v);
                container = v;
                nameText = (TextView) v.findViewById(R.id.mr_cl_section_name);
                nameText.setTextColor(context.getColor(R.color.mr_color_secondary));
                detailText = (TextView) v.findViewById(R.id.mr_cl_section_detail);
                detailText.setTextColor(context.getColor(R.color.mr_color_secondary));
            }
        }

        @Override
        public void onBindViewHolder(final SectionsAdapter.SectionViewHolder vh, final int position) {
            super.onBindViewHolder(vh, position);

            if (getItemViewType(position) == 0) {
                SectionHeaderViewHolder itemHolder = (SectionHeaderViewHolder) vh;
                String title;
                // Headers exist only at positions 1 and 6, giving "Device" and "Campaigns"
                // respectively.
                if (position == 1) {
                    title = "Device";
                } else {
                    title = "Campaigns";
                }
                itemHolder.titleText.setText(title);
            } else if (getItemViewType(position) == 2) {
                CampaignItemViewHolder itemHolder = (CampaignItemViewHolder) vh;
                itemHolder.nameText.setText(R.string.mr_debug_mode_reset_all_campaigns);
                // Tapping here stops monitoring and resets every campaign for the static key; the
                // outcome is handled by ResetAllClickListener's listeners.
                itemHolder.container.setOnClickListener(new ResetAllClickListener());
            } else if (getItemViewType(position) == 3) {
                CampaignItemViewHolder itemHolder = (CampaignItemViewHolder) vh;
                itemHolder.nameText.setText(R.string.mr_debug_mode_internet);

                boolean isNetworkConnected = false;
                // Counts as connected only when a ConnectivityManager exists and its active
                // network reports connected; no active network means not connected.
                ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo ni = cm.getActiveNetworkInfo();
                    isNetworkConnected = ni != null && ni.isConnected();
                }
                if (isNetworkConnected) {
                    itemHolder.detailText.setText(R.string.mr_debug_mode_connected);
                } else {
                    itemHolder.detailText.setText(R.string.mr_debug_mode_not_connected);
                }
            } else if (getItemViewType(position) == 4) {
                CampaignItemViewHolder itemHolder = (CampaignItemViewHolder) vh;
                itemHolder.nameText.setText(R.string.mr_debug_mode_bluetooth);

                if (Dev.isBluetoothEnabled(context)) {
                    itemHolder.detailText.setText(R.string.mr_debug_mode_on);
                } else {
                    itemHolder.detailText.setText(R.string.mr_debug_mode_off);
                }
            } else if (getItemViewType(position) == 5) {
                CampaignItemViewHolder itemHolder = (CampaignItemViewHolder) vh;
                itemHolder.nameText.setText(R.string.mr_debug_mode_location);

                if (Dev.isLocationEnabled(context)) {
                    itemHolder.detailText.setText(R.string.mr_debug_mode_enabled);
                } else {
                    itemHolder.detailText.setText(R.string.mr_debug_mode_disabled);
                }
            } else if (getItemViewType(position) == 6) {
                CampaignItemViewHolder itemHolder = (CampaignItemViewHolder) vh;
                itemHolder.nameText.setText(R.string.mr_debug_mode_notifications);

                // Shows the value captured from the arguments in onCreateView, not a live query.
                if (notificationsActive) {
                    itemHolder.detailText.setText(R.string.mr_debug_mode_enabled);
                } else {
                    itemHolder.detailText.setText(R.string.mr_debug_mode_disabled);
                }
            } else {
                final CampaignItemViewHolder itemHolder = (CampaignItemViewHolder) vh;

                // Fixed rows fill positions 0 to 6, so the campaign index is the adapter position
                // minus 7; position 8 maps to campaigns.get(1).
                Campaign campaign = campaigns.get(itemHolder.getAdapterPosition() - 7);
                itemHolder.nameText.setText(campaign.getTitle());
                if (!campaign.isActive()) {
                    // Inactive campaigns get a translucent tint (alpha 50 of 255). Active ones get
                    // white when a context is available, so a recycled holder does not keep a
                    // previous row's tint.
                    itemHolder.container.setBackgroundColor(Color.argb(50, 253, 78, 30));
                } else if (getContext() != null) {
                    itemHolder.container.setBackgroundColor(getContext().getColor(R.color.mr_white));
                }
                // The detail line is the last-triggered text the shared log adapter keeps for this
                // campaign's key id.
                String lastTriggered = CampaignLogAdapter.getShared().getLastTriggeredStringForCampaign(campaign.getKey().getId());
                itemHolder.detailText.setText(lastTriggered);
                itemHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read again at click time, so a row that moved after
                        // binding still resolves to its current campaign.
                        int adapterPosition = itemHolder.getAdapterPosition() - 7;
                        if (getActivity() != null) {
                            ((OnCampaignSelectedListener) getActivity()).onCampaignSelected(campaigns.get(adapterPosition).getKey().getId());
                        }
                    }
                });
            }
        }
    }

}
