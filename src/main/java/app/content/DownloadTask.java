package app.content;

import kgo.snackbar.DownloadHost;

import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import welbemex.kurogo.content.ContentDownloaderDismissSnackbarKt;

/**
 * Launches the download coroutine in the coroutine scope of the given host.
 */
public final class DownloadTask implements Runnable {
    public final ContentSnackbarHost viewModel;
    public final DownloadHost downloadHost;

    public DownloadTask(ContentSnackbarHost vm, DownloadHost host) {
        viewModel = vm;
        downloadHost = host;
    }

    /**
     * Each run launches, in viewModel's coroutine scope on the main thread, a coroutine that
     * dismisses downloadHost's snackbar; nothing is kept between calls.
     */
    @Override
    public final void run() {
        // Start the download coroutine.
        BuildersKt.launch(viewModel.getCoroutineScope(), Dispatchers.getMain(), CoroutineStart.DEFAULT,
                (scope, continuation) -> {
                    ContentDownloaderDismissSnackbarKt.dismissSnackbar(scope, downloadHost);
                    return Unit.INSTANCE;
                });

    }
}
