/*
 * Builds the "mine" screen: initView shows the profile, question and message rows or the login
 * prompt depending on UserSession, fills avatar and name, and sets up the toolbar. hasNewMessage
 * checks the message provider for unread rows of the current user and turns on the new-message
 * dot. onClick routes each row to its activity, and tapping the message row hides the dot before
 * opening the message list. refreshUserInfo and showNewDot are public so other code can update the
 * screen later. refreshUserInfo writes to iconView without a null check, so it must run after
 * initView has found the views.
 */
package com.valrara.chunyu.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.fragment.BaseFragment;
import com.support.libs.utils.ScreenUtils;
import com.valrara.chunyu.R;
import com.valrara.chunyu.activity.HistoryRecordActivity;
import com.valrara.chunyu.activity.LoginActivity;
import com.valrara.chunyu.activity.PersonalActivity;
import com.valrara.chunyu.activity.SettingActivity;
import com.valrara.chunyu.activity.SystemMessageActivity;
import com.valrara.chunyu.config.AppConfig;
import com.valrara.chunyu.provider.ChunyuContract;
import com.valrara.chunyu.data.UserSession;

/**
 * 我的fragment
 * */
public class PersonFragment extends BaseFragment {

    private RelativeLayout personLayout;
    private LinearLayout unLoginLayout;
    private ImageView iconView;
    private LinearLayout messageLayout;
    private LinearLayout questionLayout;
    private TextView nameView;
    private TextView newDotView;
    private TextView titleView;
    private Toolbar toolbar;
    /**
     * Stores the layout resource under the "layoutResId" argument key; the Bundle capacity of 2 is
     * only a sizing hint.
     */
    public static PersonFragment newInstance() {
        PersonFragment mFragment = new PersonFragment();
        Bundle mBundle = new Bundle(2);
        mBundle.putInt("layoutResId", R.layout.fragment_person_layout);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    protected void initView(LayoutInflater inflater, View view) {
        super.initView(inflater,view);
        unLoginLayout = (LinearLayout) view.findViewById(R.id.ll_person_un_login);
        messageLayout = (LinearLayout) view.findViewById(R.id.ll_my_message);
        messageLayout.setOnClickListener(this);
        View settingLayout = view.findViewById(R.id.ll_my_setting);
        settingLayout.setOnClickListener(this);
        questionLayout = (LinearLayout) view.findViewById(R.id.ll_my_question);
        questionLayout.setOnClickListener(this);
        personLayout = (RelativeLayout) view.findViewById(R.id.rl_person);
        personLayout.setOnClickListener(this);
        // Login state is read only once, when the view is built. The two groups are always
        // opposites: a logged-in user sees the profile, question and message rows, and anyone else
        // sees only the login prompt.
        if(UserSession.isLoggedIn()){

            personLayout.setVisibility(View.VISIBLE);
            unLoginLayout.setVisibility(View.GONE);
            questionLayout.setVisibility(View.VISIBLE);
            messageLayout.setVisibility(View.VISIBLE);
        }else{

            questionLayout.setVisibility(View.GONE);
            unLoginLayout.setVisibility(View.VISIBLE);
            personLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
        }

        iconView = (ImageView) view.findViewById(R.id.person_icon);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        newDotView = (TextView) view.findViewById(R.id.setting_dot_new);
        // The dot is only ever switched on here; when there are no unread rows it keeps whatever
        // visibility the layout gives it.
        if(hasNewMessage()){

            newDotView.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.tv_start_login).setOnClickListener(this);
        // Sets the name text again only for a non-empty nickname. With AppConfig.showUserId on,
        // nickname "Ann" and id "42" give "Ann id:42", and with it off the text is just "Ann".
        refreshUserInfo();
        String name = UserSession.getUserInfo().nickName;
        String user_id = UserSession.getUserInfo().userId;
        if (!TextUtils.isEmpty(name)){
            nameView.setText(AppConfig.showUserId?name + " id:" + user_id :name);
        }
        initToolbar(view);
    }

    /**
     * Reads avatar, nickname and id fresh from UserSession on each call, so it picks up profile
     * changes made since initView.
     */
    public void refreshUserInfo(){

        String icon = UserSession.getUserInfo().headImage;
        String name = UserSession.getUserInfo().nickName;
        String user_id = UserSession.getUserInfo().userId;
        // Both an empty string and the literal text "null" count as no avatar and fall back to
        // default_header. Glide also falls back to that drawable when a load fails.
        if(!TextUtils.isEmpty(icon) && !icon.equals("null")){

            Glide.with(context).load(icon).dontAnimate().error(R.drawable.default_header).into(iconView);
        }else{

            iconView.setImageResource(R.drawable.default_header);
        }
        if(nameView != null){
            nameView.setText(AppConfig.showUserId?name + " id:" + user_id :name);
        }
    }

    /**
     * Because translucentStatus is set, the toolbar gets top padding equal to the status bar
     * height so its contents sit below the status bar.
     */
    private void initToolbar(View view){

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setHasOptionsMenu(true);
        if(translucentStatus){
            int statusHeight = ScreenUtils.getStatusBarHeight(context);
            toolbar.setPadding(0,statusHeight,0,0);
        }
        titleView = (TextView) view.findViewById(R.id.toolbar_title);
        // Assumes menu_main holds at least two items; the items at index 0 and 1 are hidden, so
        // the toolbar shows only the title.
        toolbar.inflateMenu(R.menu.menu_main);
        MenuItem itemNew = toolbar.getMenu().getItem(1);
        MenuItem itemAdd = toolbar.getMenu().getItem(0);
        itemNew.setVisible(false);
        itemAdd.setVisible(false);
        titleView.setText("我的");
    }

    /**
     * The login screen is started with NEW_TASK and CLEAR_TASK, which clears the current task so
     * that login becomes its root. The profile and message screens are opened for a result under
     * their own request codes.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_start_login:
                Intent mIntent = new Intent(context, LoginActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mIntent);
                break;
            case R.id.rl_person:

                startActivityForResult(new Intent(context, PersonalActivity.class), 12306);
                break;
            case R.id.ll_my_question:

                startActivity(new Intent(context, HistoryRecordActivity.class));
                break;
            case R.id.ll_my_message:

                // Only the dot's visibility changes here; the unread flags in the provider are
                // left as they are.
                if(newDotView != null && newDotView.getVisibility()== View.VISIBLE){

                    newDotView.setVisibility(View.GONE);
                }
                startActivityForResult(new Intent(context, SystemMessageActivity.class), 100);
                break;
            case R.id.ll_my_setting:

                startActivity(new Intent(context, SettingActivity.class));
                break;
        }
    }

    /**
     * Does nothing before initView has found the dot view.
     */
    public void showNewDot(){

        if(newDotView != null){

            newDotView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when at least one MessageNotify row has is_new=1 for the current user id. Any
     * exception is printed and treated as no new messages. The finally block closes the cursor on
     * every path, including the early return.
     */
    private boolean hasNewMessage(){

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ChunyuContract.MessageNotify.CONTENT_URI, new String[]{"is_new"},"is_new=? AND userId=?", new String[]{"1", UserSession.getUserId()}, null);
            if (cursor != null && cursor.getCount() > 0) return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return false;
    }
}
