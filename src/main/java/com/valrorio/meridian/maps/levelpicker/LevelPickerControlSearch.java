/*
 * A map level picker control that starts as a small square icon and expands into a search field, a
 * divider and a list of buildings and floors. FilteredMapInfoList groups the maps by building and
 * keeps the current filter. Two adapters build their rows from it on demand. When the group count
 * is above the threshold, the user first picks a building in BuildingListAdapter and then a floor
 * in FloorListAdapter. Otherwise one flat floor list shows each group as a header row followed by
 * its floors. Typing waits for a pause, then applyFilter updates the list and refreshAdapter
 * redraws it. Picking a floor records selectedLevelId, collapses the control and tells the
 * listener. The fields buildingSelected, selectedBuildingId and selectedLevelId are shared by the
 * adapters, the click handlers and the index lookups, so the order in which they are set matters.
 */
package com.valrorio.meridian.maps.levelpicker;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.maps.MapOptions;
import com.valrorio.meridian.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link View} that displays a widget to search for maps.
 */
public class LevelPickerControlSearch extends LevelPickerControl {

    public final ImageView levelsIcon;
    public final RelativeLayout container;
    public final EditText searchField;
    public final ImageView clearButton;
    public final View divider;
    public final ImageView backButton;
    public final ListView listView;
    public final FloorListAdapter floorAdapter;
    public final BuildingListAdapter buildingAdapter;

    /**
     * True only while the floors of one building are shown in many-building mode. A building row
     * click sets it. resetToBuildings and every BuildingListAdapter.getView clear it.
     */
    public boolean buildingSelected;
    /**
     * Holds the text of the tapped building row, not a group key. findGroupKey turns it back into
     * a key by matching group names or the generated labels.
     */
    public String selectedBuildingId;
    /**
     * Id of the selected level. When it is null or empty, both index lookups return -1 and no row
     * is marked as selected.
     */
    public String selectedLevelId = null;
    public int accentColor;

    /**
     * Each text change cancels the pending filter and schedules it again, so the filter runs this
     * many milliseconds after the last edit that leaves the text non-empty.
     */
    public long searchDelayMillis = 1000;
    /**
     * Width and height in pixels of the square container while collapsed.
     * getOriginalContainerParams uses it.
     */
    public final int containerSize = Dev.get().dpToPix(56);
    /**
     * hasManyBuildings compares the number of groups against this value. For example, a threshold
     * of 3 with 4 groups gives the two-page layout, and 3 groups gives the single flat list.
     */
    public int buildingCountThreshold;
    /**
     * Reads the search text when it runs, not when it is posted, so a delayed run always filters
     * on the latest text.
     */
    public Runnable filterRunnable = new Runnable() {
        @Override
        public void run() {
            applyFilter(LevelPickerControlSearch.this, LevelPickerControlSearch.this.searchField.getText().toString());
        }
    };
    
    /**
     * The one store of grouped and filtered maps. Neither adapter holds items of its own, and
     * getCount and getView read from here each time.
     */
    public FilteredMapInfoList mapInfoList2 = new FilteredMapInfoList();

    /**
     * Passes null options, so the full constructor uses MapOptions.getDefaultOptions().
     */
    public LevelPickerControlSearch(final Context context, final List<MapInfo> maps, int threshold) {
        this(context, null, maps, threshold);
    }

    /**
     * Create a LevelPickerControl.
     * @param context a context
     * @param mapOptions MapOptions object from MapView
     * @param maps an initial list of {@link MapInfo} objects to build the layout controls with
     * @param threshold the number of buildings beyond which options will be put in a separate page.
     */
    public LevelPickerControlSearch(final Context context, MapOptions mapOptions, final List<MapInfo> maps, int threshold) {
        super(context);
        if(mapOptions == null) {
            //Set the default if MapOptions were not set
           mapOptions = MapOptions.getDefaultOptions();
        }

        // The accent colour tints the levels icon, the back button, the selected-floor check mark
        // and the group header text.
        accentColor = mapOptions.ACCENT_COLOR;
        buildingCountThreshold = threshold;

        container = new RelativeLayout(context);
        container.setBackgroundResource(R.drawable.mr_map_controls_bg_white);
        //noinspection Convert2Lambda
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Tapping the collapsed container expands it. The click only toggles while this
                // listener is still attached, and toggleExpanded removes it.
                setExpanded(!expanded);
            }
        });
        container.setElevation(Dev.get().dpToPix(2));

        levelsIcon = new ImageView(context);
        levelsIcon.setImageResource(R.drawable.mr_ic_action_levels);
        levelsIcon.setContentDescription(getResources().getString(R.string.mr_mappicker_search_buildings_floors));
        // Fixed ids let the RelativeLayout rules below refer to sibling views. For example,
        // createListParams places the search field START_OF this icon.
        levelsIcon.setId(100);
        levelsIcon.setColorFilter(accentColor);
        levelsIcon.setClickable(false);

        // The maps must be grouped before hasManyBuildings, the hint getters and the adapter
        // choice run further down, because all of them read mapInfoList2.
        mapInfoList2.setMaps(maps);

        searchField = new EditText(context);
        searchField.setVisibility(View.GONE);
        searchField.setId(101);
        // Turns 48 dp into pixels and rounds to the nearest whole pixel. At density 2.0 this gives
        // 96.5, which truncates to 96.
        searchField.setMinHeight((int) (48 * getContext().getResources().getDisplayMetrics().density + 0.5f));
        searchField.setTextSize(Dev.get().dpToPix(8));
        // Under explore-by-touch the hint uses the spoken wording, which names buildings and
        // floors where the plain hint just says search.
        if (isExploreByTouchEnabled()) {
            searchField.setHint(getSearchHintContentDescription());
        } else {
            searchField.setHint(getSearchHintText());
        }
        int searchPickerHintTextId = R.color.mr_search_picker_hint_text;
        searchField.setHintTextColor(context.getColor(searchPickerHintTextId));
        searchField.setBackgroundColor(Color.TRANSPARENT);
        
        searchField.setCompoundDrawablePadding(Dev.get().dpToPix(8));
        Drawable search = context.getDrawable(R.drawable.mr_ic_search);
        if (search != null) {
            // BlendModeColorFilter exists only from API 29 (Q). Older devices use the PorterDuff
            // overload with the same SRC_IN tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                search.setColorFilter(new BlendModeColorFilter(context.getColor(searchPickerHintTextId), BlendMode.SRC_IN));
            } else {
                search.setColorFilter(context.getColor(searchPickerHintTextId), PorterDuff.Mode.SRC_IN);
            }
        }

        searchField.setCompoundDrawablesWithIntrinsicBounds(search, null, null, null);


        //noinspection Convert2Lambda
        searchField.addTextChangedListener(new TextWatcher() {
            // A Handler created with no arguments uses the looper of the thread that built this
            // control, so the delayed filter runs on that thread.
            private Handler handler = new Handler();

            @Override
            public void afterTextChanged(final Editable s) {
                // Cancelling first means that a burst of keystrokes leaves at most one pending
                // filter run.
                if (filterRunnable != null) {
                    handler.removeCallbacks(filterRunnable);
                }

                if (s.length() > 0) {
                    handler.postDelayed(filterRunnable, searchDelayMillis);
                } else {
                    // Empty text removes the filter at once, without the delay, so clearing the
                    // field brings back the full list right away.
                    applyFilter(LevelPickerControlSearch.this, null);
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                // no-op
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if (s.length() > 0) {
                    // clearButton is assigned later in this constructor. This callback only reads
                    // it when the text changes, and that happens after construction.
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                    if (isExploreByTouchEnabled()) {
                        // The hint is rebuilt whenever the field becomes empty, because
                        // buildingSelected may have changed since it was last set, and that
                        // changes between the buildings and floors wording.
                        searchField.setHint(searchHintDescription(LevelPickerControlSearch.this));
                    } else {
                        searchField.setHint(searchHintText(LevelPickerControlSearch.this));
                    }
                }
            }
        });

        clearButton = new ImageView(context);
        clearButton.setImageResource(R.drawable.mr_ic_action_close);
        clearButton.setContentDescription(getResources().getString(R.string.mr_mappicker_accessibility_search_clear_text));
        clearButton.setId(104);
        clearButton.setColorFilter(context.getColor(searchPickerHintTextId), PorterDuff.Mode.SRC_IN);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Setting empty text fires the watcher, which hides this button and removes the
                // filter straight away.
                searchField.setText("");
            }
        });
        clearButton.setVisibility(View.GONE);

        divider = new View(context);
        divider.setVisibility(View.GONE);
        int mdGray100Resource = R.color.mr_md_gray_100;
        divider.setBackgroundColor(context.getColor(mdGray100Resource));
        divider.setId(103);

        backButton = new ImageView(context);
        backButton.setImageResource(R.drawable.mr_level_picker_back_arrow);
        backButton.setContentDescription(getResources().getString(R.string.mr_mappicker_search_buildings));
        backButton.setId(105);
        backButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Goes back from a building's floor page to the building list.
                resetToBuildings();
            }
        });

        listView = new ListView(context);
        floorAdapter = new FloorListAdapter(context);
        buildingAdapter = new BuildingListAdapter(context);
        listView.setDivider(null);
        // The adapter is chosen once here from the group count. After this, only the building row
        // click and resetToBuildings swap it.
        listView.setAdapter(hasManyBuildings() ? buildingAdapter : floorAdapter);
        listView.setVisibility(View.GONE);
        listView.setId(102);

        // Put it together
        addView(container, getOriginalContainerParams());
        container.addView(levelsIcon, createIconParams(false));

        final RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backButtonParams.setMargins(Dev.get().dpToPix(18), Dev.get().dpToPix(18), Dev.get().dpToPix(18), Dev.get().dpToPix(4));
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(backButton, backButtonParams);
        container.addView(searchField, createListParams(false));

        final RelativeLayout.LayoutParams clearButtonLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        clearButtonLayout.setMargins(0, Dev.get().dpToPix(12), Dev.get().dpToPix(16), 0);
        // A non-zero subject on a parent-alignment rule counts as true, so this pins the clear
        // button to the container's right edge.
        clearButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, searchField.getId());
        container.addView(clearButton, clearButtonLayout);

        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Dev.get().dpToPix(1));
        dividerParams.setMargins(0, 0, 0, Dev.get().dpToPix(4));
        dividerParams.addRule(RelativeLayout.BELOW, searchField.getId());
        container.addView(divider, dividerParams);

        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        listParams.setMargins(Dev.get().dpToPix(.5f), 0, Dev.get().dpToPix(.5f), Dev.get().dpToPix(8));
        // The chain of rules keeps the order top to bottom: search field, divider, then list.
        listParams.addRule(RelativeLayout.BELOW, divider.getId());
        container.addView(listView, listParams);
    }

    public static final int DEFAULT_INDEX = 0;

    static {
        MeridianLogger.forTag("PickerControl");
    }

    /**
     * Sets a level as selected from an EditorKey.
     *
     * @param level The {@link EditorKey} of the level to be selected.
     */
    @Override
    public void setSelectedLevel(final EditorKey level) {
        // Only the key's id is used.
        setSelectedLevel(level.getId());
    }

    /**
     * Sets a level as selected from a Level ID String.
     * @param levelId The levelID of the level. to be selected
     */
    public void setSelectedLevel(final String levelId) {
        selectedLevelId = levelId;
        // Redraws the visible rows so that the check mark moves to the new level.
        refreshAdapter();
    }

    @Override
    public void setExpanded(final boolean expanding) {
        // The parent updates the expanded flag before the views below are switched.
        super.setExpanded(expanding);
        if (expanding) {
            levelsIcon.setVisibility(View.GONE);
            levelsIcon.setLayoutParams(createIconParams(expanding));
            searchField.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            // In many-building mode with no building chosen, the lookup gives the index of the
            // selected level's group in the building list. If it gives -1, the control returns to
            // the building page.
            if (hasManyBuildings()) {
                int selectedIndex = FilteredMapInfoList.FilteredMapInfoList_indexOfSelection(mapInfoList2, selectedLevelId, buildingSelected, selectedBuildingId, getContext());
                if (selectedIndex == -1) {
                    resetToBuildings();
                } else {
                    listView.setSelection(FilteredMapInfoList.FilteredMapInfoList_indexOfSelection(mapInfoList2, selectedLevelId, buildingSelected, selectedBuildingId, getContext()));
                }
            } else {
                // Flat position of the selected level, counting one header row per group
                int selectedIndex = -1;
                // Counts rows the same way the flat floor list lays them out. Groups A{a1,a2} and
                // B{b1} give rows 0 header A, 1 a1, 2 a2, 3 header B, 4 b1. The increment before
                // the check skips the current group's header, and the increment after the loop
                // skips the next one.
                if (!Strings.isNullOrEmpty(selectedLevelId)) {
                    int position = 0;
                    search:
                    for (List<MapInfo> levels : mapInfoList2.getMaps()) {
                        for (MapInfo map : levels) {
                            position++;
                            if (map.getKey().getId().equals(selectedLevelId)) {
                                selectedIndex = position;
                                break search;
                            }
                        }
                        position++;
                    }
                }
                // With no selection this passes -1.
                listView.setSelection(selectedIndex);
            }
            RelativeLayout.LayoutParams mapControlLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mapControlLayout.setMargins(0, 0, 0, Dev.get().dpToPix(16));
            // The expanded control fills the width and swaps to the expanded background.
            // Collapsing puts back the square params and the white background.
            container.setBackgroundResource(R.drawable.mr_map_controls_bg);
            container.setLayoutParams(mapControlLayout);
            container.requestLayout();
        } else {
            // Hides the keyboard and empties the field. Empty text removes any filter, so the next
            // expand starts from the full list.
            clearSearch();
            listView.setVisibility(View.GONE);
            searchField.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            levelsIcon.setImageResource(R.drawable.mr_ic_action_levels);
            levelsIcon.setVisibility(View.VISIBLE);
            levelsIcon.setLayoutParams(createIconParams(expanding));
            container.setBackgroundResource(R.drawable.mr_map_controls_bg_white);
            container.setLayoutParams(getOriginalContainerParams());
            container.requestLayout();
        }
    }

    @Override
    public void toggleExpanded() {
        // Unlike a container tap, this path also hides the icon, removes the container's click
        // listener and sets the visibility of the whole control. The control is shown only when it
        // is now expanded and was invisible or gone; every other case sets it to GONE.
        setExpanded(!expanded);
        levelsIcon.setVisibility(View.GONE);
        container.setOnClickListener(null);
        if (expanded && (getVisibility() == INVISIBLE || getVisibility() == GONE)) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    public final void resetToBuildings () {
        // Must be cleared before the adapter swap and the text reset. Otherwise the watcher's
        // filter and the selection lookup would still treat the view as a building's floor page.
        buildingSelected = false;
        listView.setAdapter(buildingAdapter);
        searchField.setText("");
        // With buildingSelected false, this selects the group row that holds the selected level,
        // or -1.
        listView.setSelection(FilteredMapInfoList.FilteredMapInfoList_indexOfSelection(mapInfoList2, selectedLevelId, buildingSelected, selectedBuildingId, getContext()));
        searchField.setHint(getSearchHintText());
        // Puts back the unindented field, because the back button is hidden on the building page.
        searchField.setLayoutParams(createListParams(false));
    }
    private RelativeLayout.LayoutParams getOriginalContainerParams() {
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(containerSize, containerSize);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return layoutParams;
    }
    /**
     * When collapsed, the icon is centred. When expanded, it moves to the end with a larger top
     * margin.
     */
    public final RelativeLayout.LayoutParams createIconParams (final boolean expanded) {
        final RelativeLayout.LayoutParams n = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (!expanded) {
            n.topMargin = Dev.get().dpToPix(2);
            n.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            n.topMargin = Dev.get().dpToPix(10);
            n.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        return n;
    }

    /**
     * The indented variant uses a 44 dp start margin, which leaves room for the back button on a
     * building's floor page.
     */
    public final RelativeLayout.LayoutParams createListParams (final boolean indented) {
        RelativeLayout.LayoutParams n = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (!indented) {
            n.setMargins(Dev.get().dpToPix(16), Dev.get().dpToPix(4), Dev.get().dpToPix(16), Dev.get().dpToPix(2));
        } else {
            n.setMargins(Dev.get().dpToPix(44), Dev.get().dpToPix(4), Dev.get().dpToPix(16), Dev.get().dpToPix(2));
        }
        n.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        n.addRule(RelativeLayout.START_OF, levelsIcon.getId());
        return n;
    }

    /**
     * Caches the row's TextView on its tag, so recycled rows skip the cast and lookup.
     */
    public static class ViewHolder {
        public TextView label;
    }


    public static CharSequence searchHintDescription (LevelPickerControlSearch control) {
        return control.getSearchHintContentDescription();
    }
    public static CharSequence searchHintText (LevelPickerControlSearch control) {
        return control.getSearchHintText();
    }
    /**
     * Passes the current page mode, so the filter matches either the floors of the chosen building
     * or buildings and floors together.
     */
    public static void applyFilter (LevelPickerControlSearch levelPicker, final String filter) {
        levelPicker.mapInfoList2.setFilter(filter, levelPicker.hasManyBuildings(), levelPicker.buildingSelected, levelPicker.selectedBuildingId, levelPicker.getContext());
        levelPicker.refreshAdapter();
    }
    /**
     * A selected row gets the check mark, tinted with the accent colour, at its end side.
     * Otherwise its compound drawables are removed. The adapters call this with false first, so a
     * recycled row does not keep an old check mark.
     */
    public static void applySelectionIcon (LevelPickerControlSearch control, TextView label, boolean isSelected) {
        if (isSelected) {
            Drawable wrappedDrawable = control.getContext().getDrawable(R.drawable.mr_ic_selected_floor);
            if(wrappedDrawable != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    wrappedDrawable.setColorFilter(new BlendModeColorFilter(control.accentColor, BlendMode.SRC_IN));
                } else {
                    wrappedDrawable.setColorFilter(control.accentColor, PorterDuff.Mode.SRC_IN);
                }
            }
            label.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, wrappedDrawable, null);
            label.setCompoundDrawablePadding(Dev.get().dpToPix(8));
        } else {
            label.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
    }
    /**
     * Counts groups, not maps, and uses the unfiltered grouping, so the mode does not change while
     * a filter is active.
     */
    public final boolean hasManyBuildings() {
        return (this.mapInfoList2.getMaps().size() > this.buildingCountThreshold);
    }
    /**
     * Spoken hint. In many-building mode it says floors or buildings depending on the page, and
     * otherwise it covers both.
     */
    private CharSequence getSearchHintContentDescription () {
        if (hasManyBuildings()) {
            return getResources().getString(buildingSelected ? R.string.mr_mappicker_search_floors : R.string.mr_mappicker_search_buildings);
        } else
            return getResources().getString(R.string.mr_mappicker_search_buildings_floors);
    }
    /**
     * Visible hint. It matches the spoken one in many-building mode but is the generic search text
     * otherwise.
     */
    private CharSequence getSearchHintText () {
        if (hasManyBuildings()) {
            return getResources().getString(buildingSelected ? R.string.mr_mappicker_search_floors : R.string.mr_mappicker_search_buildings);
        } else
            return getResources().getString(R.string.mr_search);
    }

    public final void refreshAdapter () {
        // Only the adapter now attached to the list is told that its data changed.
        if (listView.getAdapter() instanceof BuildingListAdapter) {
            buildingAdapter.notifyDataSetChanged();
        } else {
            floorAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Flag to indicate if the user has explore by touch enabled in the device options.
     *
     * @return true if explore by touch is enabled.
     * */
    public boolean isExploreByTouchEnabled() {
        final AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Both flags must be on. A missing accessibility service counts as disabled.
        return am.isEnabled() && am.isTouchExplorationEnabled();
    }

    /**
     * One row per filtered group, in groupEntries order. Rows are built from mapInfoList2, not
     * from items added to the ArrayAdapter.
     */
    public class BuildingListAdapter extends ArrayAdapter<String> {
        public BuildingListAdapter(final Context context) {
            super(context, R.layout.mr_map_levels_item);
        }
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                final LayoutInflater inflater =
                    (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.mr_map_levels_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.label = (TextView) convertView;

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every row that is drawn resets the chosen building and hides the back button, so
            // showing this adapter always means being on the building page.
            buildingSelected = false;
            selectedBuildingId = null;

            backButton.setVisibility(View.GONE);
            LevelPickerControlSearch.applySelectionIcon(LevelPickerControlSearch.this, viewHolder.label, false);

            viewHolder.label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the row's visible label as the chosen building before swapping in
                    // the floor adapter, so that the floor adapter's count and rows are worked out
                    // for this building.
                    LevelPickerControlSearch.this.buildingSelected = true;
                    LevelPickerControlSearch.this.selectedBuildingId = viewHolder.label.getText().toString();
                    LevelPickerControlSearch.this.searchField.setLayoutParams(createListParams(true));
                    LevelPickerControlSearch.this.listView.setAdapter(floorAdapter);
                    // With buildingSelected true, this gives the 1-based position of the selected
                    // level in this building. That matches the floor page, where row 0 is the
                    // building header.
                    LevelPickerControlSearch.this.listView.setSelection(FilteredMapInfoList.FilteredMapInfoList_indexOfSelection(mapInfoList2, selectedLevelId, buildingSelected, selectedBuildingId, getContext()));
                    // Clearing the search here also removes the building filter, because empty
                    // text applies a null filter at once.
                    clearSearch();
                }
            });
            viewHolder.label.setTextColor(getContext().getColor(R.color.mr_search_picker_level_text));
            viewHolder.label.setBackground(null);

            // check if level is selected
            int j = 0;
            // Walks the groups to the one at this position. A group with no key is labelled as
            // having no associated building. A group whose name is empty gets the generated label
            // with its key. The check mark appears if any level in the group is the selected one.
            para: {
                for (final List<MapInfo> levels : LevelPickerControlSearch.this.mapInfoList2.getFilteredMaps()) {
                    if (j++ == position) {
                        if (levels.get(0).getGroupKey() == null) {
                            viewHolder.label.setText(getResources().getString(R.string.mr_mappicker_no_associated_building));
                        } else if (Strings.isNullOrEmpty(levels.get(0).getGroupName())) {
                            viewHolder.label.setText(LevelPickerControlSearch.this.mapInfoList2.unnamedBuildingLabel(levels.get(0).getGroupKey().getId(), parent.getContext()));
                        } else {
                            viewHolder.label.setText(levels.get(0).getGroupName());
                        }
                        for (final MapInfo map : levels) {
                            if (map != null && map.getKey().getId().equals(selectedLevelId)) {
                                applySelectionIcon(LevelPickerControlSearch.this, viewHolder.label, true);
                                break para;
                            }
                        }
                        break;
                    }
                }
            }

            return viewHolder.label;
        }

        @Override
        public int getItemViewType(int i) {
            return i;
        }

        @Override
        public int getCount() {
            // The count is the number of groups left after filtering. When nothing matches, it is
            // zero.
            if (LevelPickerControlSearch.this.mapInfoList2 == null || LevelPickerControlSearch.this.mapInfoList2.getFilteredMaps() == null || LevelPickerControlSearch.this.mapInfoList2.getFilteredMaps().isEmpty()) {
                return 0;
            } else
                return LevelPickerControlSearch.this.mapInfoList2.getFilteredMaps().size();
        }
    }

    /**
     * Has two layouts. In the flat layout, rows are headers and floors for every filtered group.
     * On a chosen building's floor page, row 0 is the building name and rows 1 to n are its
     * floors.
     */
    public class FloorListAdapter extends ArrayAdapter<MapInfo> {
        public FloorListAdapter(final Context context) {
            super(context, R.layout.mr_map_levels_item);
        }
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                final LayoutInflater inflater =
                    (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.mr_map_levels_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.label = (TextView) convertView;

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            LevelPickerControlSearch.applySelectionIcon(LevelPickerControlSearch.this, viewHolder.label, false);
            // The back button shows only on a building's floor page.
            backButton.setVisibility(buildingSelected ? View.VISIBLE : View.GONE);
            // Can it be clicked
            if (this.getItemViewType(position) == 0) {
                // Header rows (view type 0) take no clicks. On a building's floor page the type is
                // the position, so only row 0 is a header.
                viewHolder.label.setOnClickListener(null);
            } else {
                // Make it a button
                viewHolder.label.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Waits 250 ms before acting. getItem is called again when it runs, so the
                        // floor comes from the data at that moment, not from when the row was
                        // drawn. The listener is called even when that lookup gives null.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MapInfo map = FloorListAdapter.this.getItem(position);
                                if (map != null) {
                                    if (map.getKey() != null) {
                                        setSelectedLevel(map.getKey().getId());
                                    }
                                }
                                // Collapsing also clears the search and removes the filter.
                                setExpanded(false);
                                if (LevelPickerControlSearch.this.listener != null) {
                                    LevelPickerControlSearch.this.listener.onLevelSelected(map);
                                }
                            }
                        }, 250L);
                    }
                });
            }

            // Group headers get the accent colour
            if (this.getItemViewType(position) == 0) {
                // Header rows use the accent colour and no pressed background.
                viewHolder.label.setTextColor(accentColor);
                viewHolder.label.setBackground(null);
            } else {

                final MapInfo map = this.getItem(position);

                viewHolder.label.setTextColor(getContext().getColor(R.color.mr_search_picker_level_text));

                // check if a level is selected
                if (map != null && map.getKey().getId().equals(selectedLevelId)) {
                    applySelectionIcon(LevelPickerControlSearch.this, viewHolder.label, true);
                } else {
                    // Rows that are not selected get the theme's selectableItemBackground, which
                    // gives touch feedback.
                    TypedValue outValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    viewHolder.label.setBackgroundResource(outValue.resourceId);
                }
            }

            // Flat layout: j counts a header row and then each floor for each group until it
            // reaches this position. Headers get their group label in upper case, and floor rows
            // get the map name.
            if (!hasManyBuildings()) {
                int j = 0;
                outer:
                for (final List<MapInfo> levels : LevelPickerControlSearch.this.mapInfoList2.getFilteredMaps()) {
                    if (j++ == position) {
                        if (levels.get(0).getGroupKey() == null) {
                            viewHolder.label.setText(getResources().getString(R.string.mr_mappicker_no_associated_building).toUpperCase());
                        } else if (Strings.isNullOrEmpty(levels.get(0).getGroupName())) {
                            viewHolder.label.setText(LevelPickerControlSearch.this.mapInfoList2.unnamedBuildingLabel(levels.get(0).getGroupKey().getId(), parent.getContext()).toUpperCase());
                        } else {
                            viewHolder.label.setText(levels.get(0).getGroupName().toUpperCase());
                        }
                        break;
                    }
                    for (final MapInfo map : levels) {
                        if (j++ == position) {
                            viewHolder.label.setText(map.getName());
                            break outer;
                        }
                    }
                }
            } else {
                // Building floor page: row 0 gets the chosen building label in upper case, and row
                // p gets the p-th floor, counted from 1. For position 2, the first pass raises k
                // to 1 and the second raises it to 2, so the second floor is shown. It reads
                // getMap(), which holds the filtered floors while the search field has text.
                String selectedGroupKey = LevelPickerControlSearch.this.mapInfoList2.findGroupKey(selectedBuildingId, getContext());
                if (!Strings.isNullOrEmpty(selectedGroupKey)) {
                    int k = 0;
                    for (final MapInfo map : LevelPickerControlSearch.this.mapInfoList2.getMap().get(selectedGroupKey)) {
                        if (k == position && !Strings.isNullOrEmpty(selectedBuildingId)) {
                            viewHolder.label.setText(selectedBuildingId.toUpperCase());
                            break;
                        }
                        if (++k == position) {
                            viewHolder.label.setText(map.getName());
                            break;
                        }
                    }
                }
            }
            return viewHolder.label;
        }
        @Override
        public MapInfo getItem (int position) {
            // On a building's floor page, position 0 returns null as the header, and position p
            // returns that building's p-th floor.
            if (hasManyBuildings() && buildingSelected) {
                String selectedGroupKey = LevelPickerControlSearch.this.mapInfoList2.findGroupKey(selectedBuildingId, getContext());
                return LevelPickerControlSearch.this.mapInfoList2.getFloorInBuilding(selectedGroupKey, position);
            }
            // Flat layout: returns null for header rows and for positions past the end.
            return FilteredMapInfoList.FilteredMapInfoList_getMapAt(LevelPickerControlSearch.this.mapInfoList2, position, true);
        }
        @Override
        public int getItemViewType(int i) {
            // Returns the position, so only position 0 gives type 0 (the header).
            if(hasManyBuildings() && buildingSelected) {
                return i;
            } else {
                if (FilteredMapInfoList.FilteredMapInfoList_getMapAt(LevelPickerControlSearch.this.mapInfoList2, i, true) == null) {
                    return 0;
                } else {
                    return 1;
                }
            }
        }
        @Override
        public int getCount() {
            // count of all items in the map -- includes group headers
            if (LevelPickerControlSearch.this.mapInfoList2 == null || LevelPickerControlSearch.this.mapInfoList2.getFilteredMaps() == null || LevelPickerControlSearch.this.mapInfoList2.getFilteredMaps().isEmpty()) {
                return 0;
            } else {
                // Flat layout: the count is the number of groups plus all their floors. For
                // example, groups of 2 and 1 floors give 2 + 3 = 5 rows. On a building's floor
                // page, the count is that building's floors plus one header. With no building
                // resolved, the count falls back to the number of groups.
                int j = LevelPickerControlSearch.this.mapInfoList2.getFilteredMaps().size();
                if(hasManyBuildings()) {
                    String selectedGroupKey = LevelPickerControlSearch.this.mapInfoList2.findGroupKey(selectedBuildingId, getContext());
                    if (!Strings.isNullOrEmpty(selectedGroupKey)) {
                        return LevelPickerControlSearch.this.mapInfoList2.getMap().get(selectedGroupKey).size() + 1;
                    }
                } else {
                    for (List<MapInfo> mapInfos : LevelPickerControlSearch.this.mapInfoList2.getFilteredMaps()) {
                        j += mapInfos.size();
                    }
                }
                return j;
            }
        }
    }

    public final void clearSearch() {
        // Hides the keyboard if the input service exists, then empties the field. The text watcher
        // responds to the empty text by removing the filter.
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        }
        searchField.setText("");
    }


    /**
     * Holds list of MapInfo objects by group and applies filters if set.
     */
    public static class FilteredMapInfoList {
        /**
         * Pairs of (group key, name of the group's first map) in display order. They set the order
         * for toGroupLists, findGroupKey and the group index in indexOfSelection.
         */
        public List<Pair<String, String>> groupEntries;
        public Map<String, List<MapInfo>> mapsByGroup;
        /**
         * Filled by setFilter only while the filter text is non-empty. getMap and getFilteredMaps
         * use it only in that case.
         */
        public Map<String, List<MapInfo>> filteredMapsByGroup;
        /**
         * Null or empty means no filter, and the full grouping is used.
         */
        public String filterText;

        public FilteredMapInfoList() {
            groupEntries = new ArrayList<>();
            mapsByGroup = new HashMap<>();
            filteredMapsByGroup = new HashMap<>();
        }

        public void setMaps(final List<MapInfo> maps) {
            // Maps with no group key are gathered under the NO_GROUP key. Each new group starts
            // with the map that created it, so no group list is ever empty.
            mapsByGroup.clear();
            for (MapInfo map: maps) {
                String mapGroupID = map.getGroupKey() == null ? "NO_GROUP" : map.getGroupKey().getId();
                if (mapsByGroup.get(mapGroupID) == null) {
                    mapsByGroup.put(mapGroupID, new ArrayList<MapInfo>());
                }
                mapsByGroup.get(mapGroupID).add(map);
            }

            for (List<MapInfo> mapinfos: mapsByGroup.values()) {
                // Sorts floors within each group from the highest level to the lowest.
                Collections.sort(mapinfos, new LevelComparator());
            }

            for (String groupKey: mapsByGroup.keySet()) {
                //All sublists in the group are guaranteed to have at least one item, because when a group is created, a map is added to list.
                groupEntries.add(new Pair<String, String>(groupKey, mapsByGroup.get(groupKey).get(0).getGroupName()));
            }

            // Puts NO_GROUP first, then named groups alphabetically, ignoring letter case.
            Collections.sort(groupEntries, new GroupNameComparator());
        }

        /**
         * Builds the group lists in groupEntries order and skips groups missing from the given
         * map. That is how groups the filter left out disappear from the list.
         */
        public final List<List<MapInfo>> toGroupLists(Map<String, List<MapInfo>> mapsByGroup) {
            final List<List<MapInfo>> results = new ArrayList<>();
            if(mapsByGroup == null) {
                return results;
            }
            for(Pair<String, String> groupEntry : groupEntries) {
                if(mapsByGroup.get(groupEntry.first) != null) {
                    results.add(mapsByGroup.get(groupEntry.first));
                }
            }
            return results;
        }
        /**
         * Builds the unnamed-building label from a string resource with the key in brackets.
         * findGroupKey and setFilter rebuild the same text to match it.
         */
        public final String unnamedBuildingLabel(String key, Context context) {
            return context.getResources().getString(R.string.mr_mappicker_unnamed_building) + " (" + key + ")";
        }

        /**
         * Position 0 is the header and returns null. Position p returns the p-th floor, counted
         * from 1. A position past the end, or an empty key, returns null.
         */
        public MapInfo getFloorInBuilding(String selectedGroupKey, int position) {
            if(!Strings.isNullOrEmpty(selectedGroupKey) && position != 0) {
                int i = 0;
                for (MapInfo floor : FilteredMapInfoList.this.getMap().get(selectedGroupKey)) {
                    if (++i == position) {
                        return floor;
                    }
                }
            }
            return null;
        }
        public Map<String, List<MapInfo>> getMap() {
            // The active grouping: filtered while filter text is set, full otherwise.
            return Strings.isNullOrEmpty(filterText) ? this.mapsByGroup : this.filteredMapsByGroup;
        }
        /**
         * Turns a building row label back into its key. A named group matches its name, ignoring
         * case. An unnamed group matches the no-associated-building text or its own generated
         * label. The first match in sorted order wins, and null means nothing matched.
         */
        public final String findGroupKey(String selectedLabel, Context context) {
            for (Pair<String, String> pair : groupEntries) {
                if (Strings.isNullOrEmpty(pair.second) && context != null && (context.getResources().getString(R.string.mr_mappicker_no_associated_building).equals(selectedLabel) ||
                        unnamedBuildingLabel(pair.first, context).equals(selectedLabel)) ||
                        !Strings.isNullOrEmpty(pair.second) && pair.second.equalsIgnoreCase(selectedLabel)) {
                    return pair.first;
                }
            }
            return null;
        }
        public List<List<MapInfo>> getFilteredMaps() {
            if(Strings.isNullOrEmpty(filterText)) {
                return toGroupLists(mapsByGroup);
            } else {
                return toGroupLists(filteredMapsByGroup);
            }
        }
        public List<List<MapInfo>> getMaps() {
            return toGroupLists(mapsByGroup);
        }
        public void setFilter(final String s, final boolean hasManyBuildings, final boolean buildingSelected, String selectedBuilding, Context context) {
            // The same text as before leaves the current result as it is.
            if (this.filterText != null && this.filterText.equals(s)) {
                return;
            }

            this.filterText = s;
            this.filteredMapsByGroup.clear();

            // Empty text leaves filteredMapsByGroup empty and filterText empty, so getMap and
            // getFilteredMaps return to the full grouping.
            if (Strings.isNullOrEmpty(s)) {
                return;
            }

            // On a building's floor page, only that building's floors are kept whose names contain
            // the text, ignoring case.
            if (buildingSelected) {
                String selectedGroupKey = findGroupKey(selectedBuilding, context);
                if (!Strings.isNullOrEmpty(selectedGroupKey)) {
                    for (final MapInfo mapInfo : this.mapsByGroup.get(selectedGroupKey)) {
                        if (mapInfo.getName().toLowerCase().contains(s.toLowerCase())) {
                            if (this.filteredMapsByGroup.get(selectedGroupKey) == null) {
                                this.filteredMapsByGroup.put(selectedGroupKey, new ArrayList<MapInfo>());
                            }
                            this.filteredMapsByGroup.get(selectedGroupKey).add(mapInfo);
                        }
                    }
                }
            } else {
                for (final List<MapInfo> mapInfos : this.mapsByGroup.values()) {
                    for (final MapInfo mapInfo : mapInfos) {
                        // A floor is kept if its own name matches (flat layout only), or if its
                        // group's name or shown label matches. A group-label match keeps every
                        // floor of that group. For example, typing a building's name in the flat
                        // layout keeps all of its floors.
                        if (!hasManyBuildings && mapInfo.getName().toLowerCase().contains(s.toLowerCase()) ||
                                Strings.isNullOrEmpty(mapInfo.getGroupName()) && context.getResources().getString(R.string.mr_mappicker_no_associated_building).toLowerCase().contains(s.toLowerCase()) ||
                                mapInfo.getGroupKey() != null && Strings.isNullOrEmpty(mapInfo.getGroupName()) && unnamedBuildingLabel(mapInfo.getGroupKey().getId(), context).toLowerCase().contains(s.toLowerCase()) ||
                                !Strings.isNullOrEmpty(mapInfo.getGroupName()) && mapInfo.getGroupName().toLowerCase().contains(s.toLowerCase())) {

                            String groupKey = mapInfo.getGroupKey() == null ? "NO_GROUP" : mapInfo.getGroupKey().getId();
                            if (this.filteredMapsByGroup.get(groupKey) == null) {
                                this.filteredMapsByGroup.put(groupKey, new ArrayList<MapInfo>());
                            }
                            this.filteredMapsByGroup.get(groupKey).add(mapInfo);
                        }
                    }
                }
            }
        }

        /**
         * In building-list mode, returns the index in groupEntries of the group that holds the
         * selected level. On a building's floor page, returns the level's 1-based position in that
         * building, with row 0 as the header. It searches the unfiltered grouping and returns -1
         * when the level is missing or not set.
         */
        public static int FilteredMapInfoList_indexOfSelection (FilteredMapInfoList list, final String selectedLevelId, boolean buildingSelected, String selectedBuildingId, Context context) {
            if (!Strings.isNullOrEmpty(selectedLevelId)) {
                if (!buildingSelected) {
                    for (String groupID : list.mapsByGroup.keySet()) {
                        for (MapInfo mapInfo: list.mapsByGroup.get(groupID)) {
                            if (mapInfo.getKey().getId().equals(selectedLevelId)) {
                                for (Pair<String, String> groupEntry : list.groupEntries) {
                                    if (groupEntry.first.equals(groupID)) {
                                        return list.groupEntries.indexOf(groupEntry);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    int i = 0;
                    String selectedGroupKey = list.findGroupKey(selectedBuildingId, context);
                    if (!Strings.isNullOrEmpty(selectedGroupKey)) {
                        for (MapInfo floor : list.mapsByGroup.get(selectedGroupKey)) {
                            i++;
                            if (floor.getKey().getId().equals(selectedLevelId)) {
                                return i;
                            }
                        }
                    }
                }
                //If level ID is found, this code should never reach this point.
                return -1;
            } else {
                return -1;
            }
        }

        /**
         * Counts through the groups and maps to find the map at a certain index in the list.
         *
         * @param list the list to count through.
         * @param i the index of the desired map.
         * @param currentGroupOnly Set true to count through the filtered maps, false to count through all maps.
         * @return the map, else NULL if i points at a group header, is less than zero, or is not in the list
         */
        public static MapInfo FilteredMapInfoList_getMapAt(FilteredMapInfoList list, final int i, boolean currentGroupOnly) {

            // Picks the filtered or the full grouping, in display order.
            final List<List<MapInfo>> data = currentGroupOnly ? list.getFilteredMaps() : list.getMaps();

            int h = 0;

            for (List<MapInfo> mapInfos : data) {
                // h counts each group's header and then its floors. With groups of 2 and 1 floors,
                // i = 0 or 3 are headers and return null, i = 1, 2 and 4 are floors, and i of 5 or
                // more returns null.
                if (h++ == i) {
                    return null;
                }
                for (MapInfo mapInfo : mapInfos) {
                    if (h++ == i) {
                        return mapInfo;
                    }
                }
            }
            return null;
        }



    }
}
