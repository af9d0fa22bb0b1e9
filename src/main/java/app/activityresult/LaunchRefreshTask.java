/*
 * Runnable that clears the loading indicators of the current module screen and then reports a
 * network failure, using the launch-time error path while the hello request is running and the
 * general network alert otherwise.
 */
package app.activityresult;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welbemex.imodo.R;

import app.pagerefresh.HelloRequest;

import welbemex.kurogo.activity.ModuleActivity;

public final class LaunchRefreshTask implements Runnable {

    public static final LaunchRefreshTask instance = new LaunchRefreshTask();

    @Override public final void run() {
        final ModuleActivity currentModuleActivity = KurogoBaseActivity.currentModuleActivity();
        if (currentModuleActivity != null) {
            currentModuleActivity.setLoaderVisible(false);
            final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) currentModuleActivity
                    .findViewById(R.id.pullToRefreshContainer);
            // The null check covers screens whose layout has no pull-to-refresh container, and
            // only a refresh that is active is stopped.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
        if (HelloRequest.isRunning) {
            KurogoBaseActivity.networkErrorAtLaunch(currentModuleActivity);
        } else {
            KurogoBaseActivity.showNetworkAlert();
        }
    }
}
