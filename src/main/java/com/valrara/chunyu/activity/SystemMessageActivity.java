/*
 * Hosts the system message list in a single-fragment layout with a back button. The fragment comes
 * from SystemMessageFragment.newInstance. Activity results are passed on to the base class's
 * fragment. Pressing back reports result code 3 to the caller. On destroy, the static listener on
 * SystemMessageReceiver is set to null.
 */
package com.valrara.chunyu.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.support.libs.fragment.BaseCursorListFragment;
import com.valrara.chunyu.R;
import com.valrara.chunyu.fragment.SystemMessageFragment;
import com.valrara.chunyu.push.SystemMessageReceiver;

/**
 * 系统消息页面
 */
public class SystemMessageActivity extends BaseActivity{
    /**
     * Same instance that createFragment returns, kept as a typed reference.
     */
    private BaseCursorListFragment messageFragment;
    @Override
    public void onClick(View v) {

    }

    @Override
    protected Fragment createFragment() {
        messageFragment = SystemMessageFragment.newInstance();
        return messageFragment;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.base_activity_fragment_layout;
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    protected void setupView() {
    }

    @Override
    protected void clickLeftButton() {
        // The result code is set before the base back handling runs, so the caller receives 3.
        setResult(3);
        super.clickLeftButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // mFragment comes from the base class. It is null until a fragment has been created.
        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the receiver's static listener once this screen is gone.
        SystemMessageReceiver.setListener(null);
    }

}
