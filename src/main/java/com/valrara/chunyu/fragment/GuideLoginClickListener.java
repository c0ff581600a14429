/*
 * Click handler held by GuideFragment's pager adapter that opens LoginActivity with the adapter's
 * context and then finishes the host activity, so back does not return to the guide.
 */
package com.valrara.chunyu.fragment;

import android.content.Intent;
import android.view.View;

import com.valrara.chunyu.activity.LoginActivity;

class GuideLoginClickListener implements View.OnClickListener {

    final GuideFragment.GuidePagerAdapter owner;

    GuideLoginClickListener(GuideFragment.GuidePagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.fragment.startActivity(new Intent(owner.context, LoginActivity.class));
        owner.fragment.getActivity().finish();
    }

}
