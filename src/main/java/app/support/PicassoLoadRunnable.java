package app.support;

import com.squareup.picasso.Picasso;

import app.image.request.Target;

/**
 * Defers a Picasso load of imageUrl into callback until run() is called. Both values are fixed at
 * construction.
 */
public final class PicassoLoadRunnable implements Runnable {
    public final String imageUrl;
    public final Target callback;

    @Override
    public final void run() {
        String url = this.imageUrl;
        Target target = this.callback;
        Picasso.e().f(url).e(target);
    }

    public PicassoLoadRunnable(String imageUrl, Target callback) {
        this.imageUrl = imageUrl;
        this.callback = callback;
    }
}
