package app.binding.callback;

import android.view.View;

/**
 * A click listener that tells its binding which bound view (source id) was clicked.
 */
public final class OnClickCallback implements View.OnClickListener {
    public final Listener listener;
    public final int sourceId;

    public OnClickCallback(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        listener.onClick(sourceId, view);
    }

    public interface Listener {
        void onClick(int sourceId, View view);
    }
}
