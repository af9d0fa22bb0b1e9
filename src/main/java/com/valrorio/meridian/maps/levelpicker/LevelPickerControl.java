/*
 * Base view for choosing a map level within a group, plus a factory that builds a concrete picker
 * either from a paged maps request or from a list the caller already has. The factory chooses the
 * floor-list or search subclass from the shared picker style. It then sets the map list, group key
 * and listener, passes the control to the callback, and finally tells the listener that levels are
 * loaded. Subclasses supply selection and expand/collapse behavior, while the base holds the
 * shared fields and looks up maps by key.
 */
package com.valrorio.meridian.maps.levelpicker;

import android.content.Context;
import android.widget.RelativeLayout;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.maps.MapOptions;
import com.valrorio.meridian.requests.AllMapsInfoRequest;
import com.valrorio.meridian.requests.MeridianRequest;

import java.util.ArrayList;
import java.util.List;

public abstract class LevelPickerControl extends RelativeLayout {
	private static final MeridianLogger logger = MeridianLogger.forTag("LevelPickerControl");

	public EditorKey mapGroupKey;
	public Listener listener;
	public List<MapInfo> mapInfoList;
	public boolean expanded;

	/**
	 * Receives level choices and a signal that the level list is ready; the factory calls
	 * onLevelsLoaded only after the callback has received the new control.
	 */
	public interface Listener {
		void onLevelSelected(MapInfo mapInfo);
		void onLevelsLoaded();
	}

	public enum PickerStyle {
		PICKER_SEARCH,
		PICKER_FLOOR_LIST
	}

	public static class Factory {
		/**
		 * One request slot is shared by all factory calls and cleared on completion or error, so
		 * starting a new build cancels any request still in flight.
		 */
		public static AllMapsInfoRequest pendingRequest;
		
		public static void buildPickerForGroupKey(final Context context, final EditorKey groupKey, final Listener listener, final Callback callback ) {
			buildPickerForGroupKey(context, groupKey, null, listener, callback);
		}
		
		public static void buildPickerForGroupKey(final Context context, final EditorKey groupKey, final MapOptions options, final Listener listener, final Callback callback ) {
			if (pendingRequest != null) {
				pendingRequest.cancel();
			}
			
			// The request is scoped by the group key's parent, not the group key itself; the
			// floor-list picker later filters levels by the group key.
			pendingRequest = new AllMapsInfoRequest.Builder()
				.setAppKey(groupKey.getParent())
				.setListener(new MeridianRequest.PageListener<List<MapInfo>>() {
					// Pages accumulate here through onResponse, and the picker is built only in
					// onComplete, so it sees every page that arrived.
					List<MapInfo> loadedLevels = new ArrayList<>();

					@Override public void onComplete() {
						LevelPickerControl newControl;
						switch (Meridian.getShared().getPickerStyle()) {
							// The default label falls through to the floor-list case, so any style
							// other than PICKER_SEARCH yields the floor-list picker.
							default:
							case PICKER_FLOOR_LIST:
								newControl = new LevelPickerControlFloorList(context, groupKey, loadedLevels, options);
								break;
							case PICKER_SEARCH:
								newControl = new LevelPickerControlSearch(context, options, loadedLevels, Meridian.getShared().getBuildingsThreshold());
								break;
						}
						// Listener and group key are set after construction but before the
						// callback sees the control, so the callback gets a fully wired picker.
						newControl.mapInfoList = loadedLevels;
						newControl.setMapGroupKey(groupKey);
						newControl.setListener(listener);

						if (callback != null) {
							callback.onLevelPickerCreated(newControl);
						}
						if (listener != null) {
							listener.onLevelsLoaded();
						}

						// Clearing the slot means the next build has nothing to cancel.
						pendingRequest = null;
					}

					@Override public void onResponse(List<MapInfo> response) {
						loadedLevels.addAll(response);
					}
				})
				.setErrorListener(new MeridianRequest.ErrorListener() {
					@Override public void onError(Throwable error) {
						pendingRequest = null;
					}
				})
				.build();
			pendingRequest.sendRequest();
		}
		
		/**
		 * Variant for a list already in hand: same style choice and wiring as the request path,
		 * but with no network call and no change to pendingRequest.
		 */
		public static void buildPickerForGroupKey(final Context context, final EditorKey groupKey, List<MapInfo> mapList, final MapOptions options, final Listener listener, final Callback callback) {
			LevelPickerControl newControl;
			switch (Meridian.getShared().getPickerStyle()) {
				case PICKER_SEARCH:
					newControl = new LevelPickerControlSearch(context, options, mapList, Meridian.getShared().getBuildingsThreshold());
					break;
				default:
				case PICKER_FLOOR_LIST:
					newControl = new LevelPickerControlFloorList(context, groupKey, mapList, options);
			}
			newControl.mapInfoList = mapList;
			newControl.setMapGroupKey(groupKey);
			newControl.setListener(listener);

			if (callback != null) {
				callback.onLevelPickerCreated(newControl);
			}
			if (listener != null) {
				listener.onLevelsLoaded();
			}
		}
		
		public interface Callback {
			void onLevelPickerCreated(LevelPickerControl levelPicker);
		}
	}
	
	public LevelPickerControl(Context context) {
		super(context);
	}
	
	public EditorKey getMapGroupKey() {
		return mapGroupKey;
	}
	
	/**
	 * Linear scan by key equality; returns null when the list is unset or no map matches.
	 */
	public MapInfo getMapInfoForKey(EditorKey key) {
		if (mapInfoList != null) {
			for (MapInfo map : mapInfoList) {
				if (map.getKey().equals(key)) {
					return map;
				}
			}
		}
		return null;
	}
	
	public boolean isExpanded() {
		return expanded;
	}

	public abstract void setSelectedLevel(EditorKey levelKey);
	
	/**
	 * Only records the flag and ignores repeats; subclasses override this to resize and animate,
	 * and they call it first.
	 */
	public void setExpanded(boolean expanded) {
		if (this.expanded == expanded) return;
		this.expanded = expanded;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setMapGroupKey(EditorKey key) {
		mapGroupKey = key;
	}
	
	public abstract void toggleExpanded();
}
