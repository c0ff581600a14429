/*
 * Opens the link of the banner image that was tapped: the switcher's current position picks an
 * entry from the controller's banners list, which LinkRouter.open then handles.
 */
package com.valrara.chunyu.widget;

import android.view.View;

import com.support.libs.widgets.MyImageSwitcher;
import com.valrara.chunyu.model.LinkRouter;

class BannerClickListener implements View.OnClickListener {
    final BannerController controller;

    BannerClickListener(BannerController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        try {
            MyImageSwitcher imageSwitcher = (MyImageSwitcher) view;
            int position = imageSwitcher.getPosition();
            // Positions out of range are ignored; a null banners list throws here and the
            // exception is swallowed below.
            if (position >= 0 && position < controller.banners.size()) {
                LinkRouter router = controller.banners.get(position);
                LinkRouter.open(controller.context, router);
            }
        } catch (NullPointerException ignored) {

        }
    }
}
