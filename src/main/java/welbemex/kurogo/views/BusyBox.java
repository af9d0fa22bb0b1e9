/*
 * Image view that shows the busybox animation and ties it to visibility: becoming VISIBLE starts
 * the AnimationDrawable, while INVISIBLE or GONE stops it, so the animation runs only while it can
 * be seen.
 */
package welbemex.kurogo.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.welbemex.imodo.R;

public class BusyBox extends AppCompatImageView {
    public BusyBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.busybox);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            ((AnimationDrawable) getDrawable()).start();
        } else
            ((AnimationDrawable) getDrawable()).stop();
    }
}
