/*
 * Full-screen loading view that inflates its layout, colours it from the current site theme, and
 * runs the busy animation only while visible. applyTheme must run before the busyBox lookup,
 * because that lookup searches the children it has just inflated.
 */
package welbemex.kurogo.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbemex.imodo.R;

import app.location4.AppConfig2;
import app.location4.SiteTheme;

public class FullScreenLoader extends LinearLayout {

    public final ImageView busyBox;

    public FullScreenLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme(context);

        busyBox = (ImageView) findViewById(R.id.splashBusyBox);
    }

    public void applyTheme(Context context) {
        LayoutInflater.from(context).inflate(R.layout.full_screen_loader, this, true);

        SiteTheme theme = AppConfig2.getCurrentTheme();

        // With no current theme, the layout's own colours are kept.
        if (theme != null) {
            findViewById(R.id.fullScreenLoadingContainer).setBackgroundColor(theme.fullScreenLoaderBackgroundColor);

            TextView textView = findViewById(R.id.splashTextView);
            textView.setTextColor(theme.fullScreenLoaderForegroundColor);
        }

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The splash image's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        if (visibility == VISIBLE) {
            ((AnimationDrawable) busyBox.getDrawable()).start();
        } else
            ((AnimationDrawable) busyBox.getDrawable()).stop();
    }
}
