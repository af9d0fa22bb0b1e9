/*
 * Base class for a single image load tied to a target, carrying its request, memory and network
 * policies, error fallback, key and tag. The target is held only weakly, so a pending load does
 * not keep it alive. Subclasses implement complete and error and read the target through
 * getTarget.
 */
package app.image.request;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import app.image.request.t;

public abstract class PicassoAction<T> {

  public final Picasso picasso;
  public final t request;
  public final WeakReference<T> targetReference;
  /**
   * cancel only sets this flag.
   */
  public boolean cancelled;
  public final int memoryPolicy;
  public final int networkPolicy;
  public final boolean noFade;
  public final int errorResId;
  public final Drawable errorDrawable;
  public final String key;
  public final Object tag;
  public boolean willReplay;

  public PicassoAction(Picasso picasso, T target, t data, int memoryPolicy, int networkPolicy, int errorResId, Drawable errorDrawable, String key, Object tag, boolean noFade) {
    this.picasso = picasso;
    this.request = data;
    // The reference is registered with picasso.m, so once the target is collected the reference,
    // which still points to this action, goes onto that queue.
    this.targetReference = target == null ? null : new RequestWeakReference<>(this, target, picasso.m);
    this.memoryPolicy = memoryPolicy;
    this.networkPolicy = networkPolicy;
    this.noFade = noFade;
    this.errorResId = errorResId;
    this.errorDrawable = errorDrawable;
    this.key = key;

    // Use tag if provided, otherwise use this instance as the tag.
    this.tag = tag == null ? this : tag;
  }

  public abstract void complete(Bitmap result, Picasso.LoadedFrom from);

  public abstract void error(Exception e);

  public void cancel() {
    this.cancelled = true;
  }

  /**
   * It returns null both when no target was given and when the target has been garbage-collected.
   */
  public T getTarget() {
    WeakReference<T> weakReference;
    weakReference = this.targetReference;
    return weakReference == null ? null : weakReference.get();
  }

  /**
   * It keeps its action so that code polling the queue can tell which action lost its target.
   */
  public static class RequestWeakReference<M> extends WeakReference<M> {

    public final PicassoAction action;

    public RequestWeakReference(PicassoAction action, M referent, ReferenceQueue<? super M> q) {
      super(referent, q);
      this.action = action;
    }
  }
}
