/*
 * Installs a newly built level picker in the map controls. The picker is stored in controls.F0 and
 * replaces every child of controls.E0. It then shows the level keyed by controls.d1 when that is
 * set, and it is hidden whenever controls.k1.HIDE_LEVELS_CONTROL is true.
 */
package app.map.handlers;

import android.view.View;

import com.valrorio.meridian.maps.MapControls;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.maps.levelpicker.LevelPickerControl;

public class LevelPickerCallback implements LevelPickerControl.Factory.Callback {

    public final MapControls controls;

    public LevelPickerCallback(MapControls controls) {
        this.controls = controls;
    }

    @Override
    public void onLevelPickerCreated(LevelPickerControl levelPickerControl) {
        controls.F0 = levelPickerControl;
        controls.E0.removeAllViews();
        controls.E0.addView(controls.F0);
        MapInfo mapInfo = controls.d1;
        if (mapInfo != null) {
            controls.F0.setSelectedLevel(mapInfo.getKey());
        }
        controls.F0.setVisibility(controls.k1.HIDE_LEVELS_CONTROL ? View.GONE : View.VISIBLE);
    }
}
