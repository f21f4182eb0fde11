package io.rong.common;

import android.content.Context;

import java.io.File;

/** Where the library keeps media files. */
public class LibStorageUtils {

    private LibStorageUtils() {}

    /**
     * The folder for media of this type (for example "video"), made if missing: under the app's
     * external files folder when there is one, else under its internal files folder.
     */
    public static String getMediaDownloadDir(Context context, String type) {
        File dir = null;
        try {
            dir = context.getExternalFilesDir(type);
        } catch (RuntimeException e) {
            // No external storage: fall back to the internal folder.
        }
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
