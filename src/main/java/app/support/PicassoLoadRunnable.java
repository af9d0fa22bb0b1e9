/*
 * Defers one image load: run fetches the stored URL through Picasso's shared instance and delivers
 * the bitmap or failure to the stored Target.
 */
package app.support;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public final class PicassoLoadRunnable implements Runnable {
    public final String imageUrl;
    public final Target callback;

    @Override
    public final void run() {
        String url = this.imageUrl;
        Target target = this.callback;
        Picasso.get().load(url).into(target);
    }

    public PicassoLoadRunnable(String imageUrl, Target callback) {
        this.imageUrl = imageUrl;
        this.callback = callback;
    }
}
