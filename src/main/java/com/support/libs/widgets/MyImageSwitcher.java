package com.support.libs.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner carousel: shows the images of {@link #setImages} one after another every few seconds.
 * A click reaches the listener with this view; {@link #getPosition()} tells which image shows.
 */
public class MyImageSwitcher extends ImageSwitcher implements ViewSwitcher.ViewFactory, Runnable {

    private static final long INTERVAL_MS = 4000;

    private List<String> images = new ArrayList<>();
    private int position = -1;

    public MyImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
    }

    @Override
    public View makeView() {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public void setImages(List<String> urls) {
        images = new ArrayList<>(urls);
        position = -1;
        removeCallbacks(this);
        run();
    }

    /** Index of the image showing, -1 when there is none. */
    public int getPosition() {
        return position;
    }

    /** Shows the next image and schedules the one after. */
    @Override
    public void run() {
        if (images.isEmpty()) {
            return;
        }
        position = (position + 1) % images.size();
        Glide.with(getContext()).load(images.get(position)).into((ImageView) getNextView());
        showNext();
        if (images.size() > 1) {
            postDelayed(this, INTERVAL_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(this);
        if (images.size() > 1) {
            postDelayed(this, INTERVAL_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
