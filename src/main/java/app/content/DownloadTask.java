package app.content;

import app.download.DownloadHost;

import kotlin.comparisons.ComparisonsKt___ComparisonsJvmKt;

import welbemex.kurogo.content.ContentDownloader$startDownload$1$1$1$1;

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
     * Each run builds a new ContentDownloader$startDownload$1$1$1$1 from downloadHost and passes
     * it to V0 with viewModel.coroutineScope; nothing is kept between calls.
     */
    @Override
    public final void run() {
        // Start the download coroutine.
        ComparisonsKt___ComparisonsJvmKt.V0(viewModel.coroutineScope, i.b.k2.n.c,
                null, new ContentDownloader$startDownload$1$1$1$1(downloadHost, null), 2, null);

    }
}
