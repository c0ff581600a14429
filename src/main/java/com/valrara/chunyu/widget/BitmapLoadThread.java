/*
 * Loads the picture for PictureScrollView off the main thread. Glide's get() blocks until a
 * square, center-cropped bitmap is ready, and then the size fields that AutoScrollRunnable checks
 * are filled in.
 */
package com.valrara.chunyu.widget;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.valrara.chunyu.config.AppConfig;

class BitmapLoadThread extends Thread {

    final PictureScrollView view;


    BitmapLoadThread(PictureScrollView scrollView) {
        this.view = scrollView;
    }

    @Override
    public void run() {
        try {
            int screenWidth = AppConfig.screenWidth;
            // Caps the requested side, e.g. a 1440 pixel screen asks for 1200 by 1200.
            if (screenWidth > 1200) {
                screenWidth = 1200;
            }
            // A failed load throws here, and the fields below keep their old values.
            view.image = Glide.with(view.context).load(view.imageId).asBitmap().centerCrop().into(screenWidth, screenWidth).get();
            view.imageWidth = view.image.getWidth();
            view.imageHeight = view.image.getHeight();
            view.srcRect.set(0, 0, (int) view.viewWidth, (int) view.imageHeight);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
