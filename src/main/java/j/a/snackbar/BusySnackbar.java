package j.a.snackbar;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.welbemex.imodo.R;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.google.android.material.snackbar.ContentViewCallback;

/**
 * Snackbar with its own view that runs a "busy box" animation while it is shown
 * and scales its content in and out.
 **/
public class BusySnackbar extends BaseTransientBottomBar<BusySnackbar> {
    public static final String TAG = "a";
    /** Broadcast action of a cached page that changed on the server (same value as TAG, which ModuleActivity listens for). */
    public static final String updatedContentAction = TAG;
    /**
     * The constructor needs R.id.snack_busyBox to be an ImageView holding an AnimationDrawable;
     * otherwise the cast throws.
     */
    static public class BusyContentCallback implements ContentViewCallback {
        public final View view;
        public final AnimationDrawable busyBox;

        public BusyContentCallback(View view) {
            this.view = view;
            this.busyBox = (AnimationDrawable) ((ImageView) view.findViewById(R.id.snack_busyBox)).getDrawable();
        }

        @Override
        public void animateContentIn(int event, int duration) {
            this.busyBox.start();
            this.view.setScaleY(0.0f);
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(this.view);
            animator.scaleY(1.0f);
            animator.setDuration(duration);
            animator.setStartDelay(event);
        }

        @Override
        public void animateContentOut(int event, int duration) {
            this.view.setScaleY(1.0f);
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(this.view);
            animator.scaleY(0.0f);
            animator.setDuration(duration);
            animator.setStartDelay(event);
            this.busyBox.stop();
        }
    }

    public BusySnackbar(ViewGroup parent, View content, BusyContentCallback callback) {
        super(parent, content, callback);
    }

}
