/*
 * Glide module, registered in the manifest, that puts Glide's disk cache in the app's internal
 * cache directory under GlideCatchConfig.GLIDE_CATCH_DIR, limited to GLIDE_CATCH_SIZE bytes.
 * GlideCatchUtil measures and clears that same folder.
 */
package com.melberel.project.glid;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.melberel.project.glid.config.GlideCatchConfig;

public class GlideCatchModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context,
                GlideCatchConfig.GLIDE_CATCH_DIR, GlideCatchConfig.GLIDE_CATCH_SIZE));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
