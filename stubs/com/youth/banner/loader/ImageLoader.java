/*
 * Stand-in for com.youth.banner.loader.ImageLoader (the Banner library): the app's way of putting
 * one banner image (a URL or other source) into the page's ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
