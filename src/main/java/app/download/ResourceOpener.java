/*
 * Opens a named resource and prefers a file under the app's data directory over the copy bundled
 * in assets under ptsdk/. A bundled default can therefore be replaced by dropping a file with the
 * same name there.
 */
package app.download;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ResourceOpener {

    /**
     * Returns null when neither source can be opened. The caller owns the returned stream and must
     * close it.
     */
    public static InputStream open(Context ctx, String name) {

        InputStream stream = openFromExternal(ctx, name);
        if (stream != null) {
            LogUtil.logInfo("ResourceUtils", "[" + name + "] Use external resource");
        } else {
            stream = openFromAssets(ctx, name);
            LogUtil.logInfo("ResourceUtils", "[" + name + "] Use assets resource");
        }
        return stream;
    }

    private static String buildResourcePath(Context ctx, String name, boolean isExternal) {
        String path;

        if (isExternal) {
            // dataDir must end with a separator, because the package name is appended directly.
            // For example, "/data/data/" with package "x.y" and name "a.png" gives
            // "/data/data/x.y/ptsdk/a.png".
            path = new StringBuilder(String.valueOf(AppEnvironment.dataDir)).append(ctx.getPackageName()).append("/ptsdk/").append(name).toString();
        } else {
            path = "ptsdk/" + name;
        }

        return path;

    }

    private static InputStream openFromAssets(Context ctx, String name) {
        String path = buildResourcePath(ctx, name, false);

        InputStream stream;

        try {
            // Asset paths are relative to the assets root, for example "ptsdk/a.png". A missing
            // asset throws IOException, which becomes null.
            stream = ctx.getAssets().open(path);
        } catch (IOException e) {
            stream = null;
        }

        return stream;
    }

    private static InputStream openFromExternal(Context ctx, String name) {
        String path = buildResourcePath(ctx, name, true);

        File f = new File(path);

        InputStream stream;

        // Checking exists() first avoids an exception for the usual missing-file case. An
        // unreadable file still lands in the catch and yields null.
        if (f.exists()) {
            try {
                stream = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                stream = null;
            }
        } else {
            stream = null;
        }

        return stream;
    }


}
