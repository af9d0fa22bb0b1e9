/*
 * Shows a fixed five-row debug screen: the app's name and version, the SDK version, the API
 * server, a Campaigns header, and a diagnostics row that opens CampaignDebugActivity. onCreate
 * reads the editor key from the launching intent and installs the adapter. Tapping the diagnostics
 * row passes that key on, together with whether the app may post notifications. Rows are chosen
 * purely by position through getItemViewType, and every value is read again each time a row is
 * bound.
 */
package com.valrorio.meridian.internal.debug;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.views.RippleView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DebugActivity extends AppCompatActivity {

    /**
     * Intent extra carrying the EditorKey; onClickHandler forwards the key under the same name.
     */
    public static final String EDITOR_KEY_EXTRA = "EDITOR_KEY_EXTRA";

    /**
     * Null when the launching intent carried no key; in that case it is simply not forwarded.
     */
    public EditorKey editorKey;

    public RecyclerView sectionsView;
    public RecyclerView.LayoutManager layoutManager;
    public SectionsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mr_debug_activity);

        // The title and up button are set only when an action bar exists and is visible.
        if (getSupportActionBar() != null && getSupportActionBar().isShowing()) {
            getSupportActionBar().setTitle("Meridian Debug");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        final Intent intent = getIntent();
        editorKey = (EditorKey) intent.getSerializableExtra(EDITOR_KEY_EXTRA);

        sectionsView = (RecyclerView) findViewById(R.id.mr_clf_sections);

        // Vertical and not reversed, so rows appear top to bottom in position order.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager = mLayoutManager;
        sectionsView.setLayoutManager(mLayoutManager);
        adapter = new DebugActivityAdapter();
        sectionsView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like the back button and returns to whatever launched this
            // screen.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // region Adapter – handles RecyclerView logic

    public abstract class SectionsAdapter<T extends RecyclerView.ViewHolder> extends
            RecyclerView.Adapter<T> {

        @Override
        public int getItemViewType(int position) {
            // Positions map to row types: 0 app (2), 1 SDK version (3), 2 server (4), 3 Campaigns
            // header (0), 4 diagnostics (5). Any other position maps to type 1.
            switch(position) {
                case 0:
                    return 2;
                case 1:
                    return 3;
                case 2:
                    return 4;
                case 3:
                    return 0;
                case 4:
                    return 5;
                default:
                    return 1;
            }
        }

        /**
         * The only header sits at position 3, so binding it yields "Campaigns"; position 1 would
         * give "Device".
         */
        public String getSectionTitleForPosition(int position) {
            if (position == 1) {
                return "Device";
            } else {
                return "Campaigns";
            }
        }

        @Override
        public int getItemCount() {
            // Fixed row count; nothing on this screen depends on campaign data.
            return 5;
        }

        @Override
        public void onBindViewHolder(T viewHolder, int position) {
            if (getItemViewType(position) == 0) {
                HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
                holder.separatorView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Launches CampaignDebugActivity with the editor key, when one is present, and a
         * NOTIFICATIONS_ACTIVE_EXTRA flag that tells whether the app may post notifications.
         */
        public void onClickHandler(int position, View container) {
            Intent intent = new Intent(getApplicationContext(), CampaignDebugActivity.class);

            if (editorKey != null) {
                intent.putExtra("EDITOR_KEY_EXTRA", editorKey);
            }

            Context context = getApplicationContext();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            boolean isEnabled;
            // API 24 and later ask NotificationManagerCompat directly.
            if (Build.VERSION.SDK_INT >= 24) {
                isEnabled = notificationManager.areNotificationsEnabled();
            } else {
                // Before API 24 the notification app-op is queried through reflection
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = context.getApplicationInfo();
                String packageName = context.getApplicationContext().getPackageName();
                int uid = appInfo.uid;
                try {
                    // checkOpNoThrow and OP_POST_NOTIFICATION are looked up by name. A result of 0
                    // is AppOpsManager.MODE_ALLOWED, so any other mode counts as disabled.
                    Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                    Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", int.class, int.class, String.class);
                    Field opPostNotificationField = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                    int opPostNotification = (Integer) opPostNotificationField.get(Integer.class);
                    isEnabled = ((Integer) checkOpNoThrowMethod.invoke(appOps, opPostNotification, uid, packageName)) == 0;
                } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | RuntimeException e) {
                    // If the app-op cannot be read by reflection, the flag defaults to true.
                    isEnabled = true;
                }
            }
            intent.putExtra("NOTIFICATIONS_ACTIVE_EXTRA", isEnabled);

            startActivity(intent);
        }

        public class ViewHolder extends
                RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class HeaderViewHolder extends ViewHolder {
            public TextView titleText;
            public View separatorView;

            public HeaderViewHolder(View v) {
                super(v);
                titleText = (TextView) v.findViewById(R.id.mr_section_header);
                titleText.setTextColor(getApplicationContext().getColor(R.color.mr_color_primary));
                separatorView = v.findViewById(R.id.mr_section_separator);
            }
        }
    }
    // endregion

    public class DebugActivityAdapter extends SectionsAdapter<SectionsAdapter.ViewHolder> {

        @Override
        public SectionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            // The second argument is the view type: 0 gets a section header, and every other type
            // gets an item row inflated from the same layout the campaign list uses.
            if (position == 0) {
                return new HeaderViewHolder(LayoutInflater.from(getApplicationContext()).inflate(R.layout.mr_list_section_header, parent, false));
            } else {
                RippleView view = (RippleView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.mr_debug_list_item_fragment, parent, false);
                return new DebugItemViewHolder(view);
            }
        }

        public class DebugItemViewHolder extends ViewHolder {

            public com.valrorio.meridian.views.RippleView container;
            public TextView nameText;
            public TextView detailText;

            public DebugItemViewHolder(com.valrorio.meridian.views.RippleView v) {
                super(v);
                container = v;
                nameText = (TextView) v.findViewById(R.id.mr_cl_section_name);
                nameText.setTextColor(getApplicationContext().getColor(R.color.mr_color_secondary));
                detailText = (TextView) v.findViewById(R.id.mr_cl_section_detail);
                detailText.setTextColor(getApplicationContext().getColor(R.color.mr_color_secondary));
            }
        }

        @Override
        public void onBindViewHolder(final SectionsAdapter.ViewHolder vh, final int position) {
            super.onBindViewHolder(vh, position);
            if (getItemViewType(position) == 0) {
                HeaderViewHolder itemHolder = (HeaderViewHolder) vh;
                String title = getSectionTitleForPosition(position);
                itemHolder.titleText.setText(title);
            } else if (getItemViewType(position) == 2) {
                DebugItemViewHolder itemHolder = (DebugItemViewHolder) vh;
                itemHolder.nameText.setText(R.string.mr_debug_mode_app);
                ApplicationInfo ai = getApplicationContext().getApplicationInfo();
                String name;
                // The label comes from the label resource when one is set, otherwise from the
                // plain label, otherwise it is an empty string.
                if (ai.labelRes == 0) {
                    name = ai.nonLocalizedLabel != null ? ai.nonLocalizedLabel.toString() : "";
                } else {
                    name = getApplicationContext().getString(ai.labelRes);
                }

                try {
                    PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                    // Appends the version name and code; for example, label "Demo" with version
                    // 1.2 and code 12 gives "Demo 1.2 (12)".
                    name = String.format("%s %s (%s)", name, pInfo.versionName, pInfo.versionCode);
                } catch (Throwable t) {
                    if (name.length() <= 0) {
                        name = "Unknown";
                    }
                }

                itemHolder.detailText.setText(name);
            } else if (getItemViewType(position) == 3) {
                DebugItemViewHolder itemHolder = (DebugItemViewHolder) vh;
                itemHolder.nameText.setText(R.string.mr_debug_mode_meridian_version);
                // Read from the shared Meridian instance on every bind.
                itemHolder.detailText.setText(Meridian.getShared().getSDKVersion());
            } else if (getItemViewType(position) == 4) {
                DebugItemViewHolder itemHolder = (DebugItemViewHolder) vh;
                itemHolder.nameText.setText(R.string.mr_debug_mode_server);
                itemHolder.detailText.setText(Meridian.getShared().getAPIBaseUri().toString());
            } else if (getItemViewType(position) == 5) {
                final DebugItemViewHolder itemHolder = (DebugItemViewHolder) vh;
                itemHolder.nameText.setText(R.string.mr_debug_mode_campaign_diagnostics);
                // Only this row gets a click listener; it passes the holder's position at click
                // time.
                itemHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickHandler(itemHolder.getAdapterPosition(), itemHolder.container);
                    }
                });
            }
        }
    }
}
