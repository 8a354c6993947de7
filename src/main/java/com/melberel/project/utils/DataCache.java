/*
 * Caches NewsList objects per page id by Java serialization into files named pageId plus
 * "_channel" in the app cache directory. It also clears those files along with the external cache
 * directory. Saving and reading share channelFile for the path, and all methods use
 * MyApplication.sContext.
 */
package com.melberel.project.utils;

import com.melberel.project.api.NewsList;
import com.melberel.project.base.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DataCache {

    private static final boolean SUPPORT_CACHE = true;

    private static File channelFile(int pageId) {
        // Page 3 maps to "3_channel", the suffix that clearCache matches later.
        return new File(MyApplication.sContext.getCacheDir(), pageId + "_channel");
    }

    public static void saveChannel(int pageId, NewsList channel) {
        File cacheFile = channelFile(pageId);
        try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(cacheFile))) {
            objectOutputStream.writeObject(channel);
        }catch (Exception e){
        }
    }

    public static NewsList getCacheChannel(int pageId){
        // Stays null when no file exists or when reading or casting fails, so null means no usable
        // cache.
        NewsList channel = null;
        File cacheFile = channelFile(pageId);
        if(cacheFile.exists()) {
            try (ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(cacheFile))) {
                channel = (NewsList)objectInputStream.readObject();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return  channel;
    }

    public static void clearCache(){
        // Every file directly inside the external cache directory is deleted, whatever its name.
        File cacheFile = MyApplication.sContext.getExternalCacheDir();
        try {
            File[] files = cacheFile != null ? cacheFile.listFiles() : new File[0];
            for(File f: files) {
                if (f.exists())
                    f.delete();
            }
            // Only files ending in "_channel" are removed from the internal cache, so its other
            // files stay.
            File[] channelFiles = MyApplication.sContext.getCacheDir().listFiles();
            if (channelFiles != null) {
                for (File f : channelFiles) {
                    if (f.getName().endsWith("_channel"))
                        f.delete();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
