/*
 * Fluent helper: with stores the target ImageView and load fetches a URL into it through Glide
 * with disk caching turned off, so with must come before load.
 */
package com.example.administrator.cookman.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {

    ImageView imageView;

    public ImageLoader with(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    public void load(String url) {
        Glide.with(imageView.getContext()).load(url).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(imageView);
    }
}
