/*
 * An ImageView that draws its bitmap as a horizontally wrapping strip when the image is wider in
 * proportion than the view, and otherwise stretches it to fill the view. A vertical gradient mask
 * is then painted over the drawing area. setImageId stores the id and starts a BitmapLoadThread
 * given this view. onDraw reads the image, imageWidth, imageHeight and scrollX fields, which this
 * class never assigns beyond their initial values. Drawing sizes and the gradient are computed
 * once, on the first draw, from the view's size at that moment.
 */
package com.valrara.chunyu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片横向循环滚动的ImageView
 * 
 */
public class PictureScrollView extends ImageView {
	final int scrollDuration = 50;
	final float ratio = 0.4f;
	int scrollDirection = 0;
	private boolean firstDraw = true;
	Context context;
	float imageWidth = 0;
	float imageHeight = 0;
	/**
	 * Left edge of the visible band, in image pixels; this class reads it but never changes it.
	 */
	float scrollX = 0;
	float viewWidth;
	float viewHeight;
	int imageId;
	private PaintFlagsDrawFilter drawFilter;
	Rect srcRect;
	private Rect dstRect;
	private Paint bitmapPaint;
	private Paint maskPaint;
	private LinearGradient gradient;
	Bitmap image;
	/**
	 * Four corner points as x,y pairs in the order top-left, top-right, bottom-right, bottom-left,
	 * used with setPolyToPoly to map a band of the image onto a band of the view.
	 */
	private float[] srcPoints = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	private float[] dstPoints = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	private Matrix matrix = new Matrix();
	private int startColor = 0xe6438bff;
	private int endColor = 0x3d2e67a6;

	public PictureScrollView(Context context) {
		super(context);
		init(context);
	}

	public PictureScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PictureScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		maskPaint = new Paint();
		refreshTask = new AutoScrollRunnable(this);

		this.context = context;
	}

	private void startScrollThread() {
		new BitmapLoadThread(this).start();
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
		startScrollThread();
	}

	private void setupDrawing() {
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		// Sizes are taken only once, so a later resize keeps the first drawing area and gradient.
		this.viewWidth = this.getWidth() - getPaddingLeft() - getPaddingRight();
		this.viewHeight = this.getHeight() - getPaddingTop()
				- getPaddingBottom();
		this.srcRect = new Rect();
		this.dstRect = new Rect(0, 0, (int) this.viewWidth, (int) this.viewHeight);
		gradient = new LinearGradient(0, 0, 0, viewHeight, startColor,
				endColor, Shader.TileMode.MIRROR);
		maskPaint.setShader(gradient);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (firstDraw) {
			firstDraw = false;
			setupDrawing();
		}

		canvas.setDrawFilter(drawFilter);

		try {
			if (image != null && !image.isRecycled()) {
				// Compares aspect ratios: a 1000 by 200 image (ratio 5) in a 400 by 200 view
				// (ratio 2) scrolls, while an image no wider in proportion than the view is drawn
				// into the whole view.
				if (this.imageWidth / this.imageHeight > this.viewWidth
						/ this.viewHeight) {
					drawScrolling(canvas);
				} else {
					 this.dstRect.set(0, 0, (int) viewWidth, (int) viewHeight );
					 canvas.drawBitmap(image, srcRect, this.dstRect,
					 bitmapPaint);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The mask is drawn after the bitmap and also when there is no bitmap, so the gradient
		// always covers the drawing area.
		canvas.drawRect(0, 0, viewWidth, viewHeight, maskPaint);
	}

	private void drawScrolling(Canvas canvas) {
		// Width of the image band that fills the view at the image's own scale; for the 1000 by
		// 200 image in a 400 by 200 view, end = 400 * 200 / 200 = 400 image pixels.
		float end = this.viewWidth * this.imageHeight / this.viewHeight;
		float endPosition = scrollX + end;
		// With scrollX at 300, endPosition is 700, which is less than 1000, so the single band
		// 300..700 is mapped onto the whole view.
		if (endPosition < imageWidth) {
			this.srcPoints[0] = this.srcPoints[6] = scrollX;
			this.srcPoints[3] = this.srcPoints[1] = 0;
			this.srcPoints[2] = this.srcPoints[4] = endPosition;
			this.srcPoints[5] = this.srcPoints[7] = this.imageHeight;

			this.dstPoints[6] = this.dstPoints[0] = 0;
			this.dstPoints[3] = this.dstPoints[1] = 0;
			this.dstPoints[2] = this.dstPoints[4] = this.viewWidth;
			this.dstPoints[5] = this.dstPoints[7] = this.viewHeight;

			matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0,
					srcPoints.length >> 1);
			canvas.drawBitmap(image, matrix, null);
		} else {

			// View x where the image's right edge lands; with scrollX at 800, endPosition is 1200
			// and tempEnd = 200 * (1000 - 800) / 200 = 200.
			float tempEnd = this.viewHeight * (imageWidth - scrollX) / this.imageHeight;

			this.srcPoints[0] = this.srcPoints[6] = scrollX;
			this.srcPoints[3] = this.srcPoints[1] = 0;
			this.srcPoints[2] = this.srcPoints[4] = imageWidth;
			this.srcPoints[5] = this.srcPoints[7] = this.imageHeight;

			this.dstPoints[6] = this.dstPoints[0] = 0;
			this.dstPoints[3] = this.dstPoints[1] = 0;
			this.dstPoints[4] = this.dstPoints[2] = tempEnd;
			this.dstPoints[5] = this.dstPoints[7] = this.viewHeight;

			matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0,
					srcPoints.length >> 1);
			canvas.drawBitmap(image, matrix, null);

			// The wrapped band from 0 to endPosition - imageWidth (0..200 in that example) fills
			// the view from tempEnd to its right edge.
			this.srcPoints[6] = this.srcPoints[0] = 0;
			this.srcPoints[3] = this.srcPoints[1] = 0;
			this.srcPoints[2] = this.srcPoints[4] = endPosition
					- (this.imageWidth);
			this.srcPoints[5] = this.srcPoints[7] = this.imageHeight;

			this.dstPoints[6] = this.dstPoints[0] = tempEnd;
			this.dstPoints[3] = this.dstPoints[1] = 0;
			this.dstPoints[2] = this.dstPoints[4] = this.viewWidth;
			this.dstPoints[5] = this.dstPoints[7] = this.viewHeight;

			matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0,
					srcPoints.length >> 1);
			canvas.drawBitmap(image, matrix, null);
		}
	}

	/**
	 * Rebuilds the gradient from the current viewHeight. Before the first draw that height is
	 * still 0, but setupDrawing then rebuilds the gradient from the stored colors, so colors set
	 * early are kept.
	 */
	public void setMaskColor(int startColor, int endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
		gradient = new LinearGradient(0, 0, 0, viewHeight, startColor,
				endColor, Shader.TileMode.MIRROR);
		maskPaint.setShader(gradient);
		invalidate();
	}

	/**
	 * Created in init with this view; this class only holds it.
	 */
	Runnable refreshTask;
}
