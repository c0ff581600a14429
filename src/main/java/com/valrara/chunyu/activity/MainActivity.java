/*
 * Main screen: a four-tab ViewPager driven by a RadioGroup of indicator buttons, with the selected
 * tab kept in currentIndex and previousIndex. While alive, it publishes itself in the static
 * instance field and listens for the local new-system-message broadcast through
 * MainMessageReceiver. When a session is logged in, it also posts a customer-status request whose
 * reply goes to customerStatusCallback. Results in onActivityResult refresh the visible person or
 * forum fragment, and a second back press within two seconds exits.
 */
package com.valrara.chunyu.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.support.libs.utils.ToastUtils;
import com.valrara.chunyu.ChunyuApp;
import com.valrara.chunyu.R;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.data.AppInitializer;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.fragment.HomeForumFragment;
import com.valrara.chunyu.fragment.PersonFragment;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends com.support.libs.activity.BaseActivity {

    /**
     * Set in setupView and cleared in onDestroy only while it still points at this activity, so
     * destroying an older instance does not wipe a newer one.
     */
    public static MainActivity instance = null;

    private ViewPager viewPager;
    private RadioGroup indicatorGroup;
    RadioButton[] indicatorButtons;
    private android.support.v4.app.FragmentPagerAdapter pagerAdapter;
    /**
     * Read in onActivityResult to decide which visible fragment to refresh.
     */
    Fragment currentFragment;
    boolean hasNewMessage;

    /**
     * Selected tab, from 0 to 3. previousIndex starts at -1 and then holds the tab that was
     * selected before the last indicator click.
     */
    int currentIndex = 0;
    int previousIndex = -1;
    private BroadcastReceiver messageReceiver = new MainMessageReceiver(this);
    private long lastBackPressTime = 0L;
    /**
     * Shared by all instances and loaded once, when the class initializes.
     */
    private static Drawable[] tabIcons = new Drawable[4];

    private com.support.libs.volley.listener.RequestListener customerStatusCallback = new MainActivityJoinCallback(this);
    static {
        Resources resources = ChunyuApp.instance.getResources();
        int iconSize = resources.getDimensionPixelOffset(R.dimen.main_tab_icon_width);
        tabIcons[0] = resources.getDrawable(R.drawable.main_tab_selector_1);
        tabIcons[1] = resources.getDrawable(R.drawable.main_tab_selector_3);
        tabIcons[2] = resources.getDrawable(R.drawable.main_tab_selector_2);
        tabIcons[3] = resources.getDrawable(R.drawable.main_tab_selector_4);
        tabIcons[0].setBounds(0, 0, iconSize, iconSize);
        tabIcons[1].setBounds(0, 0, iconSize, iconSize);
        tabIcons[2].setBounds(0, 0, iconSize, iconSize);
        tabIcons[3].setBounds(0, 0, iconSize, iconSize);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_main_layout;
    }

    @Override
    protected void setupView() {
        instance = this;
        // Registered here and unregistered in onDestroy; broadcasts must use this exact action
        // string to be received.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("intent.action.receive.new.system.message"));
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Pages up to three positions away from the current one stay attached.
        viewPager.setOffscreenPageLimit(3);
        indicatorGroup = (RadioGroup) findViewById(R.id.indicator_layout);
        bindIndicators();
        setupPager();
        if(UserSession.isLoggedIn()){
            checkCustomerStatus();
        }
        AppInitializer.init(this, true);
    }

    private void bindIndicators(){
        indicatorButtons = new RadioButton[4];
        indicatorButtons[0] = (RadioButton)findViewById(R.id.indicator_one);
        indicatorButtons[1] = (RadioButton)findViewById(R.id.indicator_two);
        indicatorButtons[2] = (RadioButton)findViewById(R.id.indicator_three);
        indicatorButtons[3] = (RadioButton)findViewById(R.id.indicator_four);
        for(int i=0; i<indicatorButtons.length; i++){
            indicatorButtons[i].setOnClickListener(this);
            // Button i shows tabIcons[i] on top. The button at currentIndex, 0 at start, is
            // checked afterwards.
            indicatorButtons[i].setCompoundDrawables(null, tabIcons[i], null, null);
        }
        indicatorButtons[currentIndex].setChecked(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10086 is the result LoginActivity sets after a successful login from inside, and it
        // refreshes the person fragment's user info. 1 refreshes the forum fragment. Each refresh
        // happens only when that fragment is currentFragment.
        if(resultCode == 10086){
            if(currentFragment != null && currentFragment instanceof PersonFragment){
                ((PersonFragment)currentFragment).refreshUserInfo();
            }
        }else if(resultCode == 1){
            if(currentFragment != null && currentFragment instanceof HomeForumFragment){
                ((HomeForumFragment)currentFragment).refresh();
            }
        }
    }

    public void setupPager(){
        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        // Swipes are reported to MainPageChangeListener, which receives this activity.
        viewPager.setOnPageChangeListener(new MainPageChangeListener(this));
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    private void handleBackPress(){
        if(System.currentTimeMillis() - lastBackPressTime > 2000){
            ToastUtils.show(this, getString(R.string.press_again_exit));
            lastBackPressTime = System.currentTimeMillis();
        }else{
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before the pager exists are ignored.
        if (this.viewPager == null) {
            return;
        }
        // An unknown id leaves currentIndex unchanged, so the check below skips the jump. Example:
        // on tab 0, clicking indicator_three sets previousIndex to 0 and currentIndex to 2, then
        // jumps to page 2 without smooth scrolling.
        this.previousIndex = this.currentIndex;
        switch (v.getId()) {
            case R.id.indicator_one:
                this.currentIndex = 0;
                break;
            case R.id.indicator_two:
                this.currentIndex = 1;
                break;
            case R.id.indicator_three:
                this.currentIndex = 2;
                break;
            case R.id.indicator_four:
                this.currentIndex = 3;
                break;
        }
        if (this.previousIndex != this.currentIndex) {
            this.viewPager.setCurrentItem(this.currentIndex, false);
        }
    }

    private void checkCustomerStatus(){
        Map<String, String> params = new HashMap<String, String>();
        // Only called for a logged-in session, so the token is present.
        params.put("token", UserSession.getToken());
        ApiClient.post(this, "https://api.example/mei/api/v1/activity/activity_customer_status", params, customerStatusCallback, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        // Any failure while unregistering is swallowed so that destruction completes.
        try{
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        }catch (Exception e){

        }
    }
}
