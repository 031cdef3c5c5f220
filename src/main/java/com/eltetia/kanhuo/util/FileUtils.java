package com.eltetia.kanhuo.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's own folder for cached files.
 */
public class FileUtils {

    private Context context;

    public FileUtils(Context context) {
        this.context = context;
    }

    /**
     * Makes (if needed) the app's cache folder, on the external storage when it is mounted, else
     * in the app's private cache, and returns its path.
     */
    public String makeAppDir() {
        File root;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        } else {
            root = context.getCacheDir();
        }
        File dir = new File(root, "cache");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
