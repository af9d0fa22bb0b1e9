// Stand-in for the map SDK's map controls overlay (a renderer-side view, not served): it holds the level picker,
// built through LevelPickerControl.Factory for the group of the shown map and placed by LevelPickerCallback.
package com.valrorio.meridian.maps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.levelpicker.LevelPickerControl;

import com.valrorio.meridian.internal.debug.DebugActivity;

import app.map.handlers.LevelPickerCallback;
import app.map.handlers.MapViewControlsListener;
import app.map.handlers.ReportDialogClickListener;

public class MapControls extends FrameLayout {
    /** Marker interface of whoever owns the controls (MapViewControlsListener). */
    public interface n {
    }

    /** The level picker's container, over the whole map: the floor list measures the room under its button in it. */
    public final RelativeLayout E0;
    public LevelPickerControl F0;
    public MapInfo d1;
    public MapOptions k1 = MapOptions.getDefaultOptions();
    public n n1;
    private EditorKey groupKey;

    public MapControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        E0 = new RelativeLayout(context);
        E0.setGravity(Gravity.TOP | Gravity.END);
        addView(E0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMap(MapInfo map, MapOptions options, LevelPickerControl.Listener listener) {
        d1 = map;
        if (options != null) k1 = options;
        EditorKey newGroup = map.getGroupKey();
        if (F0 != null && newGroup != null && newGroup.equals(groupKey)) {
            F0.setSelectedLevel(map.getKey());
            return;
        }
        groupKey = newGroup;
        if (newGroup != null) {
            LevelPickerControl.Factory.buildPickerForGroupKey(getContext(), newGroup, k1, listener, new LevelPickerCallback(this));
        }
    }

    /** Asks for a comment and sends a debug report (ReportDialogClickListener), or opens the SDK debug screen. */
    public AlertDialog showReportDialog() {
        EditText comment = new EditText(getContext());
        comment.setHint("Comment");
        final MapView mapView = n1 instanceof MapViewControlsListener ? ((MapViewControlsListener) n1).mapView : null;
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle("Report").setView(comment)
                .setPositiveButton("Send", new ReportDialogClickListener(this, comment))
                .setNeutralButton("Debug", (d, which) -> getContext().startActivity(new Intent(getContext(), DebugActivity.class)
                        .putExtra("EDITOR_KEY_EXTRA", mapView == null ? null : mapView.appKey)))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        return dialog;
    }
}
