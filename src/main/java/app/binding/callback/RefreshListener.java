package app.binding.callback;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull-to-refresh listener that tells its binding which bound view (source id) was pulled.
 */
public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final Handler handler;
    public final int sourceId;

    public RefreshListener(Handler handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    @Override
    public void onRefresh() {
        handler.onRefresh(sourceId);
    }

    public interface Handler {
        void onRefresh(int sourceId);
    }
}
