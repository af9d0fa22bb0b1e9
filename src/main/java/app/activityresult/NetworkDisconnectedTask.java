package app.activityresult;

/**
 * Counterpart of NetworkRetryTask: the network went away, so the offline bar is shown.
 */
public final class NetworkDisconnectedTask implements Runnable {
    public static final NetworkDisconnectedTask instance = new NetworkDisconnectedTask();

    @Override
    public final void run() {
        KurogoBaseActivity.showNetworkAlert();
    }
}
