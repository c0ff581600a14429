/*
 * Lets the user pick one image, shows it in a PictureView for adjustment, and saves the result as
 * a JPEG whose path is returned to the caller. setupView opens the image selector at once with
 * request code 100. onActivityResult then passes the first chosen path to the view and starts
 * LoadImageTask. That task reads the picture's rotation into rotateDegree and decodes the bitmap
 * off the main thread, showing a loading dialog while it runs. The save button writes the view's
 * image, reloads it against a 720x720 target, applies rotateDegree, overwrites the same file and
 * finishes with RESULT_OK.
 */
package com.valrara.chunyu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.support.libs.activity.MultiImageSelectorActivity;
import com.support.libs.utils.AppUtils;
import com.support.libs.utils.BitmapUtils;
import com.support.libs.utils.LogUtils;
import com.support.libs.utils.ScreenUtils;
import com.support.libs.utils.ToastUtils;
import com.support.libs.widgets.PictureView;
import com.valrara.chunyu.ChunyuApp;
import com.valrara.chunyu.R;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.config.AppConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PictureScreenActivity extends BaseActivity{
	
	private static final String TAG = AppConfig.debug + ".ChoosePic";
	private PictureView pictureView;
	private LoadImageTask loadTask;
	/**
	 * Set by the background task just before decoding, and applied on save only when greater than
	 * zero.
	 */
	private int rotateDegree;

	@Override
	protected void setupView() {
		pictureView = (PictureView) findViewById(R.id.picture_view);
		// Both values are capped at 500, so a 1080x1920 screen passes 500 and 500, while a smaller
		// screen passes its own size.
		pictureView.setCameraParams(Math.min(500, AppConfig.screenWidth),
				Math.min(500, AppConfig.screenHeight));
		pictureView.setScreenParam(AppConfig.screenWidth,
				AppConfig.screenHeight, ScreenUtils.getStatusBarHeight(this));

        findViewById(R.id.picture_choose_button).setOnClickListener(this);
		findViewById(R.id.picture_save_button).setOnClickListener(this);

        // 跳转到选择图片界面
        Intent chooseIntent = new Intent(PictureScreenActivity.this,MultiImageSelectorActivity.class);
        // Request code 100 must match the check in onActivityResult; launching here means the
        // screen opens straight into picking an image.
        chooseIntent.putExtra("select_count_mode", 0);
        startActivityForResult(chooseIntent, 100);
	}

	@Override
	public int getLayoutResource() {
		return R.layout.activity_picture_layout;
	}

	@Override
	public void onClick(View view) {

		view.clearAnimation();
		switch (view.getId()) {

            case R.id.picture_choose_button:
                // 跳转到选择图片界面
                Intent chooseIntent = new Intent(PictureScreenActivity.this,MultiImageSelectorActivity.class);
                chooseIntent.putExtra("select_count_mode", 0);
                startActivityForResult(chooseIntent, 100);
                break;
			case R.id.picture_save_button:
				Bitmap saveBm = pictureView.getImage();
				// A millisecond timestamp names the file, so each save gets a new file name.
				String picPath = AppConfig.imageDir + System.currentTimeMillis() + ".jpg";
				AppUtils.saveBitmap(picPath, saveBm);
				saveBm.recycle();
				
				try {
					// Reloads the file just written, sampled against 720x720, so the file on disk
					// is replaced by the smaller and possibly rotated version.
					saveBm = BitmapUtils.decodeSampledBitmap(picPath, 720, 720, ChunyuApp.instance.getBitmapConfig());
					saveBm.getWidth();
					saveBm.getHeight();
					if (rotateDegree > 0) {
						// rotateBitmap returns a new bitmap, which is assigned back before being
						// saved over the same path.
						saveBm = BitmapUtils.rotateBitmap(saveBm, rotateDegree);
					}
					AppUtils.saveBitmap(picPath, saveBm);
					saveBm.recycle();
					
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
				pictureView.setImage(saveBm);
				setResult(RESULT_OK,
						new Intent().putExtra("path", picPath));
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the picture view is visible, every touch on the screen is routed to it instead of
		// the activity's default handling.
		if (pictureView != null && pictureView.getVisibility() == View.VISIBLE) {
			return pictureView.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (AppConfig.debug)
			LogUtils.d(TAG, "PictureScreen onDestroy  ");
		if (pictureView != null) {
			// Once the view is released and nulled, a task that finishes later hits the
			// NullPointerException branch in showBitmap, which recycles the decoded bitmap.
			pictureView.release();
			pictureView = null;
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or any other request code finishes this screen, so backing out of the
        // selector leaves this activity too.
        if (resultCode == RESULT_OK && requestCode == 100) {
            // 获取返回的图片列表
            ArrayList<String> path = data.getStringArrayListExtra("select_result");
            if (path != null && path.size() > 0) {
                // Only the first selected path is used.
                pictureView.setImagePath(path.get(0));
                loadImage(path.get(0));
            }
        } else {
            finish();
        }

    }

	private void loadImage(String path) {
		if (path != null) {
			if (AppConfig.debug)
				LogUtils.d(TAG, "getData:" + path);

			// Only one decode runs at a time; a pick arriving while loadTask is set updates the
			// view's path but starts no second decode.
			if (loadTask == null) {
				loadTask = new LoadImageTask(this);
				loadTask.execute(path);
			}
		}
	}

	/**
	 * Static, and holds the activity only weakly, so a pending task does not keep a destroyed
	 * activity in memory.
	 */
	private static final class LoadImageTask extends AsyncTask<String, Integer, Bitmap> {

		private final WeakReference<PictureScreenActivity> activityRef;

		public LoadImageTask(PictureScreenActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		protected void onPreExecute() {
			
			// If the activity has already been collected, get() returns null and the exception is
			// swallowed, so no loading dialog is shown.
			try {
				activityRef.get().getResources();
				ApiClient.showLoading(activityRef.get());
			} catch (Exception e) {
			}
		}

		@Override
		protected void onCancelled() {
			if (AppConfig.debug)
				LogUtils.d(TAG, "Get Uri Task onCancelled");

			// The dialog is dismissed even when the activity is gone; loadTask is cleared only if
			// it is still reachable.
			ApiClient.dismissLoading();
			if (activityRef != null && activityRef.get() != null) {

				try {
					activityRef.get().loadTask = null;
				} catch (NullPointerException e) {
				}
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return decodeBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			showBitmap(result);
		}

		protected Bitmap decodeBitmap(String... paths) {

			Bitmap bitmap = null;
			try {
				if (AppConfig.debug)
					LogUtils.d(TAG, "Start GetUriTask :" + paths[0]);

				// Runs on the background thread; if the activity is gone, get() is null and the
				// catch returns a null bitmap.
				activityRef.get().rotateDegree = BitmapUtils.readPictureDegree(paths[0]);
				bitmap = BitmapUtils.decodeFile(paths[0]);
				
			} catch (final Throwable e) {
				if (AppConfig.debug)
					LogUtils.d(TAG, "GetUriTask error:" + e.getMessage());
			}
			return bitmap;
		}

		protected void showBitmap(Bitmap bitmap) {
			ApiClient.dismissLoading();
			// When the task was cancelled or the activity collected, the bitmap is recycled and
			// nothing is shown.
			if (isCancelled() || activityRef.get() == null) {
				if (bitmap != null) {
					bitmap.recycle();
				}
				return;
			}
			final PictureScreenActivity activity = activityRef.get();
			try {
				activity.loadTask = null;
				// A null or recycled bitmap shows a failure toast instead of an image.
				if (bitmap != null && !bitmap.isRecycled()) {
					activity.pictureView.setImage(bitmap);
				} else {
					ToastUtils.show(activity, "获取图片失败");
				}
			} catch (final NullPointerException e) {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}

		}
	}

}
