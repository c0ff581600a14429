package com.valrara.chunyu.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * SurfaceView that sizes itself to the aspect ratio of the video size held by MediaPlayerHolder.
 */
class ResizeSurfaceView extends SurfaceView {

	public ResizeSurfaceView(Context context) {
		super(context);
		// 保持SurfaceView背景的透明度
		getHolder().setFormat(PixelFormat.TRANSPARENT);
	}

	public ResizeSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 保持SurfaceView背景的透明度
		getHolder().setFormat(PixelFormat.TRANSPARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MediaPlayerHolder.getInstance().videoWidth;
		int height = MediaPlayerHolder.getInstance().videoHeight;

		// These defaults are kept when either video dimension is not positive.
		int resultWidth = getDefaultSize(width, widthMeasureSpec);
		int resultHeight = getDefaultSize(height, heightMeasureSpec);
		if (width > 0 && height > 0) {

			int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
			int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

			int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
			int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

			if (widthSpecMode == MeasureSpec.EXACTLY
					&& heightSpecMode == MeasureSpec.EXACTLY) {
				// the size is fixed
				resultWidth = widthSpecSize;
				resultHeight = heightSpecSize;

				// adjust size based on aspect ratio
				if (width * resultHeight < resultWidth * height) {
					resultWidth = resultHeight * width / height;
				} else if (width * resultHeight > resultWidth * height) {
					// Cross-multiplying compares the ratios without fractions. A 1280x720 video in
					// an exact 1000x1000 spec gives a height of 1000*720/1280 = 562, using integer
					// division.
					resultHeight = resultWidth * height / width;
				}
			} else if (widthSpecMode == MeasureSpec.EXACTLY) {
				// only the width is fixed, adjust the height to match aspect
				// ratio if possible
				resultWidth = widthSpecSize;
				resultHeight = resultWidth * height / width;
				if (heightSpecMode == MeasureSpec.AT_MOST
						&& resultHeight > heightSpecSize) {
					// couldn't match aspect ratio within the constraints
					resultHeight = heightSpecSize;
				}
			} else if (heightSpecMode == MeasureSpec.EXACTLY) {
				// only the height is fixed, adjust the width to match aspect
				// ratio if possible
				resultHeight = heightSpecSize;
				resultWidth = resultHeight * width / height;
				if (widthSpecMode == MeasureSpec.AT_MOST
						&& resultWidth > widthSpecSize) {
					// couldn't match aspect ratio within the constraints
					resultWidth = widthSpecSize;
				}
			} else {
				// neither the width nor the height are fixed, try to use actual
				// size
				resultWidth = width;
				resultHeight = height;
				if (heightSpecMode == MeasureSpec.AT_MOST
						&& resultHeight > heightSpecSize) {
					// too tall, decrease both width and height
					resultHeight = heightSpecSize;
					resultWidth = resultHeight * width / height;
				}
				// Height is clamped first and width second. If the width is still too wide after
				// that, both shrink again.
				if (widthSpecMode == MeasureSpec.AT_MOST
						&& resultWidth > widthSpecSize) {
					// too wide, decrease both width and height
					resultWidth = widthSpecSize;
					resultHeight = resultWidth * height / width;
				}
			}
		} else {
			// no size yet, just adopt the given spec sizes
		}
		setMeasuredDimension(resultWidth, resultHeight);
	}
}
