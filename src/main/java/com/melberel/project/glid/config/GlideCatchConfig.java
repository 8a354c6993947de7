/*
 * Fixed byte size limit and directory name for image caching.
 */
package com.melberel.project.glid.config;

public class GlideCatchConfig {
    public static final int GLIDE_CATCH_SIZE = 150000000; // unit:byte
    public static final String GLIDE_CATCH_DIR = "image_catch";
}
