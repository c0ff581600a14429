package com.support.libs.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Crop view: a frame of the camera size sits in the middle; the picture under it is moved with one
 * finger and zoomed with two. {@link #getImage()} returns the part inside the frame.
 */
public class PictureView extends View {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;
    private int frameWidth;
    private int frameHeight;
    private int screenWidth;
    private int screenHeight;
    private float lastX;
    private float lastY;
    private float lastDistance;

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    /** Size of the crop frame in px. */
    public void setCameraParams(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    /** Screen size, used to place the frame until this view is laid out. */
    public void setScreenParam(int width, int height, int statusBarHeight) {
        screenWidth = width;
        screenHeight = height - statusBarHeight;
    }

    /** The file the picture came from; not needed, the picture itself comes through setImage. */
    public void setImagePath(String path) {
    }

    /** Shows the picture scaled to cover the frame and centred on it. */
    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitImage();
        invalidate();
    }

    /** A new bitmap of the frame size holding what the frame shows. */
    public Bitmap getImage() {
        Bitmap image = Bitmap.createBitmap(Math.max(1, frameWidth), Math.max(1, frameHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.BLACK);
        if (bitmap != null && !bitmap.isRecycled()) {
            RectF frame = frame();
            canvas.translate(-frame.left, -frame.top);
            canvas.drawBitmap(bitmap, matrix, null);
        }
        return image;
    }

    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    private RectF frame() {
        float cx = (getWidth() > 0 ? getWidth() : screenWidth) / 2f;
        float cy = (getHeight() > 0 ? getHeight() : screenHeight) / 2f;
        return new RectF(cx - frameWidth / 2f, cy - frameHeight / 2f, cx + frameWidth / 2f, cy + frameHeight / 2f);
    }

    private void fitImage() {
        matrix.reset();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        RectF frame = frame();
        float scale = Math.max(frameWidth / (float) bitmap.getWidth(), frameHeight / (float) bitmap.getHeight());
        matrix.postScale(scale, scale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2f,
                frame.centerY() - bitmap.getHeight() * scale / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
        RectF frame = frame();
        Path shade = new Path();
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        shade.addRect(frame, Path.Direction.CW);
        canvas.drawPath(shade, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    /** One finger moves the picture, two fingers zoom it around their middle. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left keeps moving the picture from where it is now
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    if (lastDistance > 0) {
                        float scale = distance / lastDistance;
                        matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
                                (event.getY(0) + event.getY(1)) / 2);
                    }
                    lastDistance = distance;
                } else {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
