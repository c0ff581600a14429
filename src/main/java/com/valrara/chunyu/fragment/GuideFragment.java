package com.valrara.chunyu.fragment;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.support.libs.fragment.BaseFragment;
import com.support.libs.widgets.HorizontalListView;
import com.valrara.chunyu.R;
import com.valrara.chunyu.prefs.Prefs;

/**
 * 首次启动引导页：左右滑动翻页，圆点跟随，最后一页进入登录
 */
public class GuideFragment extends BaseFragment {

    /** One entry per page; fragment_guide_layout holds one dot per page. */
    private static final String[] TITLES = {"专业美容知识", "专家在线答疑", "视频学习赢积分"};
    private static final String[] TEXTS = {"每天更新的美容话题，随时阅读", "有问题就提问，专家为你解答", "观看课程视频，参加活动赢取积分"};

    GuidePagerAdapter adapter;
    int previousPosition;
    int currentPosition;
    private LinearLayout dotsLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide_layout;
    }

    @Override
    protected void initView(LayoutInflater inflater, View view) {
        super.initView(inflater, view);
        // The guide shows only on the first run, which SplashActivity reads from this flag.
        Prefs.putBoolean(context, "pref_key_pref_first_run", false);
        dotsLayout = (LinearLayout) view.findViewById(R.id.guide_dots);
        HorizontalListView listView = (HorizontalListView) view.findViewById(R.id.guide_list);
        adapter = new GuidePagerAdapter(this, context);
        // All pages stay built: GuideListListener calls notifyDataSetChanged on every scroll, and a
        // pager that lacks a page rebuilds and scrolls again from there, without end.
        listView.setOffscreenPageLimit(TITLES.length - 1);
        listView.setAdapter(adapter);
        listView.setOnPageChangeListener(new GuideListListener(this));
        updateDots();
    }

    /**
     * Moves the selected dot from the previous page to the current one.
     */
    void updateDots() {
        dotsLayout.getChildAt(previousPosition).setSelected(false);
        dotsLayout.getChildAt(currentPosition).setSelected(true);
    }

    static class GuidePagerAdapter extends PagerAdapter {

        final GuideFragment fragment;
        final Context context;

        GuidePagerAdapter(GuideFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(context).inflate(R.layout.guide_page_item, container, false);
            ((TextView) page.findViewById(R.id.guide_title)).setText(TITLES[position]);
            ((TextView) page.findViewById(R.id.guide_text)).setText(TEXTS[position]);
            // Only the last page offers the way into the app.
            if (position == TITLES.length - 1) {
                View loginButton = page.findViewById(R.id.guide_login_btn);
                loginButton.setVisibility(View.VISIBLE);
                loginButton.setOnClickListener(new GuideLoginClickListener(this));
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
