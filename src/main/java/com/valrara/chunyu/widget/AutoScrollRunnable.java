/*
 * Moves a wide picture back and forth, one step per run, and then schedules the next run. Each run
 * flips view.scrollDirection at either edge, shifts view.scrollX by the step, redraws, and posts
 * view.refreshTask again after view.scrollDuration.
 */
package com.valrara.chunyu.widget;

class AutoScrollRunnable implements Runnable {

    final PictureScrollView view;

    AutoScrollRunnable(PictureScrollView scrollView) {
        view = scrollView;
    }

    @Override
    public void run() {
        try {
            // 来回滚动图片：到达边界后反转滚动方向
            if (view.imageHeight != 0 && view.imageWidth != 0) {
                if (view.scrollDirection == 0) {
                    // The step is viewHeight * ratio / imageHeight, e.g. 400 * 2 / 800 = 1. The
                    // right limit is imageWidth less the visible width in image units, e.g. 2000 -
                    // 800 / 400 * 800 = 400.
                    if (view.scrollX + view.viewHeight * view.ratio / view.imageHeight > view.imageWidth - view.viewWidth / view.viewHeight * view.imageHeight) {
                        view.scrollDirection = 1;
                    }
                } else {
                    if (view.scrollX - view.viewHeight * view.ratio / view.imageHeight < 0) {
                        view.scrollDirection = 0;
                    }
                }
                if (view.scrollDirection == 0) {
                    view.scrollX = view.scrollX + view.viewHeight * view.ratio / view.imageHeight;
                } else {
                    view.scrollX = view.scrollX - view.viewHeight * view.ratio / view.imageHeight;
                }
                view.invalidate();
            }
            // An exception thrown before this line skips the repost.
            view.postDelayed(this.view.refreshTask, view.scrollDuration);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
