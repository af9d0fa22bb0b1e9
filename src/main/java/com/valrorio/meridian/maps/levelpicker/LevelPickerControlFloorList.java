/*
 * Floor-list level picker: a square button that expands into a vertical list of the current
 * group's levels, highest level first. The constructor filters and sorts the maps once into
 * levels, which also backs the adapter, so the rows show that snapshot. Tapping the button toggles
 * expansion, which resizes the container and animates the list height. Tapping a row stores its
 * index, redraws the rows so it is highlighted, and reports the matching level to the listener.
 */
package com.valrorio.meridian.maps.levelpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maps.MapButton;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.maps.MapOptions;
import com.valrorio.meridian.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LevelPickerControlFloorList extends LevelPickerControl {
	public static final MeridianLogger logger = MeridianLogger.forTag("LevelsControl").andFeature(MeridianLogger.Feature.MAPS);

	/**
	 * Side of the toggle button in pixels (44dp), which is also the size of the collapsed
	 * container.
	 */
	public final int buttonSize;
	public LinearLayout container;
	public final MapButton levelButton;
	public final ListView listView;
	public final LevelAdapter adapter;
	public final List<MapInfo> levels;
	/**
	 * -1 means no level is selected, so no row is highlighted.
	 */
	public int selectedIndex;

	public LevelPickerControlFloorList(Context context, EditorKey currentGroupKey, List<MapInfo> mapList, MapOptions options) {
		super(context);

		this.buttonSize = Dev.get().dpToPix(44);
		this.levels = new ArrayList<>();
		this.selectedIndex = -1;

		if (this.isInEditMode()) {
			Dev.init(context);
		}

		// Null options take the defaults, as in LevelPickerControlSearch.
		int ACCENT_COLOR = (options == null ? MapOptions.getDefaultOptions() : options).ACCENT_COLOR;
		container = new LinearLayout(context);
		container.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		container.setBackgroundResource(R.drawable.mr_map_controls_bg);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setClipChildren(true);

		levelButton = new MapButton(context, R.drawable.mr_ic_action_levels);
		levelButton.setLayoutParams(new LayoutParams(buttonSize, buttonSize));
		levelButton.setBackgroundResource(0);
		levelButton.setColorFilter(ACCENT_COLOR);
		levelButton.setContentDescription(getResources().getString(R.string.mr_mappicker_search_buildings_floors));
		levelButton.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				logger.d("onClick");
				setExpanded(!expanded);
			}
		});

		for (MapInfo map : mapList) {
			// Keeps maps whose group key equals the current one; a null current key keeps only
			// maps with no group key. For example, current key null with maps keyed null and G1
			// keeps just the first.
			if ((currentGroupKey != null && currentGroupKey.equals(map.getGroupKey())) || (currentGroupKey == null && map.getGroupKey() == null)) {
				levels.add(map);
			}
		}
		// Sorted descending by level, so the highest floor is the first row.
		Collections.sort(this.levels, new MapLevelComparator());

		adapter = new LevelAdapter(context);
		listView = new ListView(context);
		// Height starts at 0 so the list stays hidden until expansion animates it open.
		listView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		listView.setAdapter(adapter);
		listView.setSelector(android.R.color.transparent);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				logger.d("onItemClick");
				// The row position indexes levels directly because the adapter is backed by that
				// same list.
				selectItem(LevelPickerControlFloorList.this, position);
				if (listener != null) {
					listener.onLevelSelected(levels.get(selectedIndex));
				}
			}
		});

		// The container starts as the collapsed button-sized box, pinned to the parent's top end
		// corner.
		addView(container, getOriginalContainerParams());
		container.addView(levelButton);
		container.setGravity(Gravity.CENTER);
		container.addView(listView);
	}

	public static void selectItem(LevelPickerControlFloorList levelPickerControl, int position) {
		levelPickerControl.setSelectedIndex(position);
	}

	private RelativeLayout.LayoutParams getOriginalContainerParams() {
		return createLayoutParams(buttonSize, buttonSize);
	}

	private void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Takes height first and width second, the reverse of the LayoutParams constructor it calls.
	 */
	public final LayoutParams createLayoutParams(int height, int width) {
		LayoutParams listParams = new LayoutParams(width, height);
		listParams.addRule(ALIGN_PARENT_END);
		listParams.addRule(ALIGN_PARENT_TOP);

		return listParams;
	}

    @Override public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);

        // When expanded, the container wraps its content height at button width; when collapsed,
        // it returns to the button square.
        int height = expanded ? LayoutParams.WRAP_CONTENT : buttonSize;
        container.setLayoutParams(expanded ? createLayoutParams(height, buttonSize) : getOriginalContainerParams());

        // Precondition: the parent must be a RelativeLayout that has already been measured. Room
        // for the list is the parent's height minus the button's height.
        int available_height = ((RelativeLayout) getParent()).getMeasuredHeight() - levelButton.getMeasuredHeight();
        int listHeight = levels.size() * Dev.get().dpToPix(50);
        // Rows are 50dp each, and the target is capped by the free space. For example, 4 levels at
        // 3 px per dp want 600 px, but with 500 px free the list stops at 500. Collapsing targets
        // 0.
        final int targetHeight = expanded ? Math.min(listHeight, available_height) : 0;
        // Starting from the current measured height lets a toggle during an animation continue
        // from wherever the list is.
        final int currentHeight = listView.getMeasuredHeight();

        levelButton.setIconResource(expanded ? R.drawable.mr_ic_action_close : R.drawable.mr_ic_action_levels);

        Animation afanim = new Animation() {
            @Override public void applyTransformation(float interpolatedTime, Transformation t) {
                ViewGroup.LayoutParams p = listView.getLayoutParams();
                // Linear interpolation over 250 ms: going from 0 to 600 px, interpolatedTime 0.5
                // gives 300 px.
                p.height = (int) ((float) currentHeight + ((float) (targetHeight - currentHeight) * interpolatedTime));
                listView.requestLayout();
            }
        };
        afanim.setDuration(250);

        startAnimation(afanim);
    }

	/**
	 * Leaves the previous selection unchanged when no level has the key.
	 */
	@Override public void setSelectedLevel(EditorKey levelKey) {
		for (MapInfo map : levels) {
			if (map.getKey().equals(levelKey)) {
				int index = levels.indexOf(map);
				setSelectedIndex(index);
				break;
			}
		}
	}

	@Override public void toggleExpanded() {
		setExpanded(!this.expanded);
	}

	public class LevelAdapter extends ArrayAdapter<MapInfo> {
		public LevelAdapter(Context context) {
			// Backed by the same levels list, so the rows follow its sorted order.
			super(context, android.R.layout.simple_list_item_1, levels);
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			TextView text = v.findViewById(android.R.id.text1);
			text.setSingleLine(true);

			// Matches the 50dp per row that setExpanded uses to size the expanded list.
			int height = Dev.get().dpToPix(50);
			text.setMinHeight(height);
			text.setHeight(height);
			text.setGravity(Gravity.CENTER);

			MapInfo mapInfo = levels.get(position);

			boolean selected = position == selectedIndex;
			Context ctx = getContext();
			int highlight = ctx.getColor(R.color.mr_highlighted);
			text.setTextColor(selected ? highlight : Color.BLACK);

			// Falls back to the numeric level, formatted in the default locale, when the label is
			// null or empty.
			if (Strings.isNullOrEmpty(mapInfo.getLevelLabel())) {
				text.setText(String.format(Locale.getDefault(), "%d", mapInfo.getLevel()));
			} else {
				text.setText(mapInfo.getLevelLabel());
			}

			Rect bounds = new Rect();
			Paint textPaint = text.getPaint();

			if (text.getText() != null) {
				String textVal = text.getText().toString();
				textPaint.getTextBounds(textVal, 0, textVal.length(), bounds);

				// Needed width is the text bounds' right edge plus the left and right padding.
				int width = bounds.right + text.getPaddingLeft() + text.getPaddingRight();

				// While expanded, a label wider than the container widens it to fit; when
				// collapsed, the container keeps the button size.
				if (width > container.getWidth()) {
					if (LevelPickerControlFloorList.this.expanded) {
						container.setLayoutParams(createLayoutParams(LayoutParams.WRAP_CONTENT, width));
					}
				}
			}
			// Forcing the row's layout height keeps every row at 50dp, whatever the stock item
			// layout would give.
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.height = height;
			v.setLayoutParams(lp);

			return v;
		}
	}
}
