/*
 * Bottom-bar status strip that switches between a loading state (animated busy image, "updating"
 * text) and an offline state (refresh button, offline-content text). The constructor inflates the
 * layout into this view and looks up its three children. setIndicatorMode then toggles their
 * visibility and text, and the attach/detach hooks start or stop the busy animation so it only
 * runs while on screen.
 */
package welbemex.kurogo.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbemex.imodo.R;

public class BottomBarLoader extends LinearLayout {
    public enum IndicatorMode {
        Loading,
        Offline
    }

    public final ImageView busyBox;
    public final ImageView refreshButton;
    public final TextView loadingText;

    /**
     * Null until setIndicatorMode is first called; volatile so a read through getIndicatorMode on
     * another thread sees the latest mode.
     */
    public volatile IndicatorMode indicatorMode;

    public BottomBarLoader(Context context, AttributeSet attrs) {
        super(context, attrs);

        // attachToRoot is true, so the inflated children become part of this view and the lookups
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.bottom_bar_loader, this, true);
        busyBox = findViewById(R.id.busyBox);
        refreshButton = findViewById(R.id.bottomBarRefreshButton);
        loadingText = findViewById(R.id.bottomBarLoaderText);
    }

    public IndicatorMode getIndicatorMode() {
        return indicatorMode;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Assumes the busy image's drawable is an AnimationDrawable; any other drawable throws
        // ClassCastException.
        if (busyBox.getVisibility() == View.VISIBLE)
            ((AnimationDrawable) busyBox.getDrawable()).start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (busyBox.getVisibility() == View.VISIBLE)
            ((AnimationDrawable) busyBox.getDrawable()).stop();
    }

    /**
     * mode must not be null, since switching on a null enum throws NullPointerException after the
     * field has already been set.
     */
    public void setIndicatorMode(IndicatorMode mode) {
        this.indicatorMode = mode;
        switch (mode) {
            case Loading: {
                busyBox.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                loadingText.setText(getContext().getString(R.string.common_updating));
                break;
            }
            case Offline: {
                busyBox.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
                loadingText.setText(getContext().getString(R.string.showing_offline_content));
            }
        }
    }

    public void setRefreshButtonListener(OnClickListener listener) {
        refreshButton.setOnClickListener(listener);
    }
}
