/*
 * Static helpers that start Glide image loads into an ImageView: plain loads from a URL string or
 * a local file path, and avatar loads that decode a Bitmap, center-crop it and show it as a
 * circle. No state is kept between calls, and the placeholder shows until the image arrives.
 */
package com.jalbetia.intelligentarbagecollection.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jalbetia.intelligentarbagecollection.R;

import java.io.File;

public class GlideUtil {


    /**
     * Loads url into img, showing icon_small_normal while loading and again if the load fails.
     */
    public static void setImg(Context context, String url, ImageView img) {
        Glide.with(context).load(url).placeholder(R.drawable.icon_small_normal).error(R.drawable.icon_small_normal).into(img);
    }

    /**
     * url is a file-system path here: it is wrapped in a File, so it must name a local file.
     */
    public static void setFileImg(Context context, String url, ImageView img) {
        Glide.with(context).load(new File(url)).placeholder(R.drawable.icon_small_normal).error(R.drawable.icon_small_normal).into(img);
    }

    /**
     * Runs the same chain as setImg, so an avatar shown this way is square, not circular.
     */
    public static void setHeadImg(Context context, String url, ImageView img) {
        Glide.with(context).load(url).placeholder(R.drawable.icon_small_normal).error(R.drawable.icon_small_normal).into(img);
    }

    public static void setHead(final Context context, String imgUrl, final ImageView img) {
        // asBitmap hands the target a Bitmap for the circular drawable; unlike setImg, no error
        // drawable is set here.
        Glide.with(context).load(imgUrl).asBitmap().centerCrop().placeholder(R.drawable.icon_top_head).into(new BitmapImageViewTarget(img) {
            @Override
            protected void setResource(Bitmap resource) {
                // Overriding setResource replaces the target's default of showing the bitmap as
                // is: the cropped bitmap is wrapped in a RoundedBitmapDrawable, and setCircular
                // clips it to a circle.
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                img.setImageDrawable(circularBitmapDrawable);
            }
        });
    }

    /**
     * Works like the three-argument setHead, except that drawId chooses the placeholder.
     */
    public static void setHead(final Context context, String imgUrl, final ImageView img, int drawId) {
        Glide.with(context).load(imgUrl).asBitmap().centerCrop().placeholder(drawId).into(new BitmapImageViewTarget(img) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                img.setImageDrawable(circularBitmapDrawable);
            }
        });
    }


    public static void setFileHead(final Context context, String imgUrl, final ImageView img) {
        // Shows a circular avatar from a local file path, with the same target logic as setHead.
        Glide.with(context).load(new File(imgUrl)).asBitmap().centerCrop().placeholder(R.drawable.icon_top_head).into(new BitmapImageViewTarget(img) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                img.setImageDrawable(circularBitmapDrawable);
            }
        });
    }

}
