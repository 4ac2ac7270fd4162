package com.ixnetro.lot.model;

import android.graphics.Bitmap;

public class PlatformNoticeModel {
    public String imageUrl;
    public String linkUrl;
    /**
     * The loaded image, set on the client once it has been fetched.
     */
    public transient Bitmap resource;
}
