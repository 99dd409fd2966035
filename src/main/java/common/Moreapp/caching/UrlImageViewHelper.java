package common.Moreapp.caching;

import android.content.Context;

import java.io.File;

/**
 * The app's image cache: downloaded images are kept as files in the app's cache folder.
 */
public class UrlImageViewHelper {

    /**
     * Deletes the cached image files last written more than maxAge milliseconds ago.
     */
    public static void cleanup(Context context, long maxAge) {
        File[] files = context.getCacheDir().listFiles();
        if (files == null) {
            return;
        }
        long oldest = System.currentTimeMillis() - maxAge;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < oldest) {
                file.delete();
            }
        }
    }
}
