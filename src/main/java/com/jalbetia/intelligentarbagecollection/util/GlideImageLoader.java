/*
 * Loads each banner image with Glide into its ImageView, cropping it to fill the view and showing
 * a small placeholder drawable until the image arrives.
 */
package com.jalbetia.intelligentarbagecollection.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalbetia.intelligentarbagecollection.R;
import com.youth.banner.loader.ImageLoader;

/** Loads banner images (URL strings or drawable ids) with Glide. */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // path is handed to Glide unchanged, so it may be any source Glide's load accepts.
        Glide.with(context).load(path).centerCrop().placeholder(R.drawable.icon_small_normal).into(imageView);
    }
}
