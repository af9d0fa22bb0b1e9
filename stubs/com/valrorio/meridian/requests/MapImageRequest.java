// Stand-in for the map SDK's map image request (not served): downloads a map image (SVG or bitmap) once into the
// app's cache folder and hands on the file.
package com.valrorio.meridian.requests;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

public class MapImageRequest {
    public enum Type { SVG, BITMAP }

    private final String uri;
    private final File imageFile;
    private final MeridianRequest.Listener<File> listener;
    private final MeridianRequest.ErrorListener errorListener;

    public MapImageRequest(Context context, String uri, Type type, MeridianRequest.Listener<File> listener, MeridianRequest.ErrorListener errorListener) {
        this.uri = uri;
        this.listener = listener;
        this.errorListener = errorListener;
        File dir = new File(context.getCacheDir(), "meridian_maps");
        imageFile = new File(dir, Integer.toHexString(uri.hashCode()) + (type == Type.SVG ? ".svg" : ".img"));
    }

    public boolean hasCache() {
        return imageFile.isFile() && imageFile.length() > 0;
    }

    public File getImageFile() {
        return imageFile;
    }

    public MeridianRequest<File> buildRequest() {
        return new MeridianRequest<File>(listener, errorListener) {
            @Override
            protected String getUrl() {
                return uri;
            }

            @Override
            protected File parse(byte[] data) throws Exception {
                imageFile.getParentFile().mkdirs();
                File tmp = new File(imageFile.getPath() + ".part");
                try (FileOutputStream out = new FileOutputStream(tmp)) {
                    out.write(data);
                }
                if (!tmp.renameTo(imageFile)) throw new java.io.IOException("Cannot write " + imageFile);
                return imageFile;
            }
        };
    }
}
