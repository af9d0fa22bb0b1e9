/*
 * Passes a finished Picasso load on to a target of type z, which the base action holds only
 * weakly. complete hands over the bitmap and error hands over the exception with a fallback
 * drawable, and both do nothing once the target is gone.
 */
package app.image.request;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;

import app.image.request.t;
import app.image.request.z;

public final class BitmapTargetAction extends PicassoAction<z> {
  public BitmapTargetAction(Picasso picasso, z target, t data, int memoryPolicy, int networkPolicy, Drawable errorDrawable, String key, Object tag, int errorResId) {
    // noFade is always false for this action.
    super(picasso, target, data, memoryPolicy, networkPolicy, errorResId, errorDrawable, key, tag, false);
  }

  @Override
  public void complete(Bitmap bitmap, Picasso.LoadedFrom from) {
    z target = getTarget();
    if (target != null) {
      target.c(bitmap, from);
      // This is checked after the callback, so a target that recycles the bitmap it was given
      // fails loudly here.
      if (bitmap.isRecycled()) {
        throw new IllegalStateException("Target callback must not recycle bitmap!");
      }
    }
  }

  @Override
  public void error(Exception e) {
    z target = getTarget();
    if (target != null) {
      // A nonzero errorResId is turned into a drawable at error time and wins over errorDrawable.
      if (this.errorResId != 0) {
        target.b(e, this.picasso.g.getResources().getDrawable(this.errorResId));
      } else {
        target.b(e, this.errorDrawable);
      }
    }
  }
}
