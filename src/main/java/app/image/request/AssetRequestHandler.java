/*
 * Serves Picasso image requests for file URIs whose first path segment is android_asset by opening
 * the rest of the URI as an app asset. canHandleRequest selects these requests, and load opens the
 * asset and reports it as loaded from disk. The AssetManager is fetched from the context once, on
 * the first load, and reused after that.
 */
package app.image.request;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.squareup.picasso.Picasso;

import java.io.IOException;

import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import okio.Source;
import welbemex.kurogo.R.style;

public class AssetRequestHandler extends RequestHandler
{
    public final Object lock;
	public final Context context;
    public AssetManager assetManager;

    public AssetRequestHandler(Context context)
    {
        lock = new Object();
		
		this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request data)
    {
        Uri uri = data.uri;
        return ("file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0)));
    }

    @Override
    public Result load(Request data, int networkPolicy) throws IOException
    {
        // It is checked once outside the lock and again inside, so later loads skip locking and
        // two first loads racing each other fetch it only once.
        if (assetManager == null)
        {
            synchronized (lock)
            {
                if (assetManager == null)
                {
                    assetManager = context.getAssets();
                }
            }
        }

        // Strip the "file:///android_asset/" prefix to get the asset path.
        Source source = style.fromStream(assetManager.open(data.uri.toString().substring(22)));
        return new Result(source, Picasso.LoadedFrom.DISK);
    }
}
