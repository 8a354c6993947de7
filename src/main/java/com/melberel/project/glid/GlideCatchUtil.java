/*
 * Measures and clears Glide's disk cache, the folder GlideCatchConfig.GLIDE_CATCH_DIR in the app's
 * internal cache directory (set up by GlideCatchModule). getCacheSize gives the folder's total
 * size as text such as "0B", "12.5KB" or "1.2MB".
 */
package com.melberel.project.glid;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.melberel.project.base.MyApplication;
import com.melberel.project.glid.config.GlideCatchConfig;

import java.io.File;
import java.util.Locale;

public class GlideCatchUtil {

    private static GlideCatchUtil instance;

    public static synchronized GlideCatchUtil getInstance() {
        if (instance == null) {
            instance = new GlideCatchUtil();
        }
        return instance;
    }

    private GlideCatchUtil() {
    }

    /**
     * Clears the disk cache and returns when it is empty. Glide clears its disk cache only off the
     * main thread, so a call from the main thread hands the work to a short-lived thread and
     * waits for it, letting the caller read the new size right after.
     */
    public void clearCacheDiskSelf() {
        final Context context = MyApplication.sContext;
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearDiskCache();
                    }
                });
                thread.start();
                thread.join();
            } else {
                Glide.get(context).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCacheSize() {
        File dir = new File(MyApplication.sContext.getCacheDir(), GlideCatchConfig.GLIDE_CATCH_DIR);
        return formatSize(getFolderSize(dir));
    }

    private long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    private String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.1fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1fMB", mb);
        }
        return String.format(Locale.US, "%.1fGB", mb / 1024.0);
    }
}
