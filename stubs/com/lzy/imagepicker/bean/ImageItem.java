/*
 * Stand-in for com.lzy.imagepicker.bean.ImageItem (the ImagePicker library): one image or file,
 * by its path, its name and the time it was added.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
    public String name;
    public long addTime;
}
