/*
 * Stand-in for com.lzy.imagepicker.ImagePicker (the ImagePicker library), written from its
 * callers: the shared settings of the image grid (how many images one pick may return) and the
 * key under which ImageGridActivity returns the picked images.
 */
package com.lzy.imagepicker;

public class ImagePicker {

    /** The result Intent holds an ArrayList<ImageItem> under this key. */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private static ImagePicker sInstance;

    private int selectLimit = 9;

    public static synchronized ImagePicker getInstance() {
        if (sInstance == null) {
            sInstance = new ImagePicker();
        }
        return sInstance;
    }

    public void setSelectLimit(int limit) {
        selectLimit = limit;
    }

    public int getSelectLimit() {
        return selectLimit;
    }
}
