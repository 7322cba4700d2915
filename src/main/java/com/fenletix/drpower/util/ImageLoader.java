package com.fenletix.drpower.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {

    // loads the image at url into imageView
    public ImageLoader(String url, ImageView imageView, Context context) {
        Glide.with(context).load(url).into(imageView);
    }
}
