package j.a.snackbar;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.welbemex.imodo.R;

import d.j.l.m_2;
import d.j.l.t;

import e.f.a.b.y.n;

/**
 * Snackbar with its own view that runs a "busy box" animation while it is shown
 * and scales its content in and out.
 **/
public class BusySnackbar extends BaseTransientBottomBar<BusySnackbar> {
    public static final String TAG = "a";
    /**
     * The constructor needs R.id.snack_busyBox to be an ImageView holding an AnimationDrawable;
     * otherwise the cast throws.
     */
    static public class BusyContentCallback implements n {
        public final View view;
        public final AnimationDrawable busyBox;

        public BusyContentCallback(View view) {
            this.view = view;
            this.busyBox = (AnimationDrawable) ((ImageView) view.findViewById(R.id.snack_busyBox)).getDrawable();
        }

        @Override
        public void a(int event, int duration) {
            this.busyBox.start();
            this.view.setScaleY(0.0f);
            t animator = m_2.a(this.view);
            View target = animator.a.get();
            // If target is null, no scale animation starts, but the calls after this block still
            // run.
            if (target != null) {
                target.animate().scaleY(1.0f);
            }
            animator.c(duration);
            animator.f(event);
        }

        @Override
        public void b(int event, int duration) {
            this.view.setScaleY(1.0f);
            t animator = m_2.a(this.view);
            View target = animator.a.get();
            if (target != null) {
                target.animate().scaleY(0.0f);
            }
            animator.c(duration);
            animator.f(event);
            this.busyBox.stop();
        }
    }

    public BusySnackbar(ViewGroup parent, View content, BusyContentCallback callback) {
        super(parent, content, callback);
    }

}
