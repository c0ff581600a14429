/*
 * Runs a two-step flow for either registration (type 0) or password reset (type 1), both read from
 * the launch intent. createFragment picks the first page, or the second-page fragment when
 * launched at step 1. The fragments call back through RegisterListener into goToNextStep, which
 * stores their params, swaps in the second page and adds it to the back stack. At step 1, back and
 * the left button pop that page and restore the step-0 title; at step 0 they finish.
 */
package com.valrara.chunyu.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.support.libs.activity.BaseActivity;
import com.support.libs.fragment.BaseFragment;
import com.valrara.chunyu.R;
import com.valrara.chunyu.fragment.ForgetPasswordFragment;
import com.valrara.chunyu.fragment.RegisterPageFragment1;
import com.valrara.chunyu.fragment.RegisterPageFragment2;
import com.valrara.chunyu.listener.RegisterListener;

import java.util.Map;

/**
 * 注册activity
 */
public class RegisterActivity extends BaseActivity implements RegisterListener{

	private RegisterPageFragment1 registerPage1Fragment;
	private RegisterPageFragment2 registerPage2Fragment;
	private ForgetPasswordFragment forgetPasswordFragment;
	private Map<String, String> params;
	//步骤，0等于第一个页面，1等于第二个
	private int step;
	//0等于注册，1等于忘记密码
	private int type;
	
	/**
	 * Never assigned in this class, so the second-page fragment always receives false.
	 */
	private boolean sexEdited;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title comes from step and type as set in createFragment, e.g. type 1 and step 0 gives
		// "忘记密码", and type 0 and step 1 gives "填写个人资料".
		if(type == 1){
			setTitleText(step == 0 ? "忘记密码" : "新密码设置");
		}else{
			setTitleText(step == 0 ? "注册" : "填写个人资料");
		}
	}

	@Override
	protected int getLeftButtonResId(){
		return R.drawable.back_bk;
	}

	@Override
	protected Fragment createFragment() {
		
		// Both default to 0, so an intent without extras opens the registration first page.
		step = getIntent().getIntExtra("step", 0) ;
		type = getIntent().getIntExtra("type", 0);
		BaseFragment fragment = null;
        if (step == 0) {
            // The first page is given type, so one fragment class serves both registration and
            // password reset.
            registerPage1Fragment = new RegisterPageFragment1(type);
            registerPage1Fragment.setCallback(this);
            fragment = registerPage1Fragment;
        } else {
            if (type == 0) {
                registerPage2Fragment = new RegisterPageFragment2();
                registerPage2Fragment.setCallback(this);
                registerPage2Fragment.setSexEdited(sexEdited);
                fragment = registerPage2Fragment;
            } else {
                forgetPasswordFragment = new ForgetPasswordFragment();
                forgetPasswordFragment.setCallback(this);
                fragment = forgetPasswordFragment;
            }
        }
		return fragment;
	}

	@Override
	protected void clickLeftButton(){
		if (step == 1) {
            try {
                // step is reset before popping, so it is already 0 even if the pop or the keyboard
                // call throws and only logs.
                step = 0;
                // Pops the entry added in goToNextStep, which brings back the first page.
                getSupportFragmentManager().popBackStack();
                setTitleText(type == 0 ? "注册" : "忘记密码");
                // 点击返回键关闭虚拟键盘
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(getCurrentFocus() == null ? null : getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
	}

	@Override
	public void onBackPressed() {
		if (step == 1) {
			try {
				// Same sequence as clickLeftButton, so the system back key and the title's left
				// button behave alike.
				step = 0;
				getSupportFragmentManager().popBackStack();
				setTitleText(type == 0 ? "注册" : "忘记密码");
				// 点击返回键关闭虚拟键盘
				InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm2.hideSoftInputFromWindow(getCurrentFocus() == null ? null : getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			finish();
		}
	}

	@Override
	public int getLayoutResource() {
		return R.layout.base_activity_fragment_layout;
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void goToNextStep(int step, Map<String, String> params) {
		// Only step 1 is acted on; any other value passed by a fragment is ignored.
		if (step == 1) {
			// 关闭虚拟键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus() == null ? null : getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			// Keeps the params collected on the first page.
			this.params = params;
			this.step = 1;
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment preFragment = fragmentManager.findFragmentById(R.id.fragment_container);
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			if (preFragment != null) {
				transaction.hide(preFragment);
			}
			
			if(type == 0){
				// An existing second-page fragment is reused, so going forward again after back
				// keeps the same instance and callback.
				if (registerPage2Fragment == null) {
					registerPage2Fragment = new RegisterPageFragment2();
					registerPage2Fragment.setCallback(this);
					registerPage2Fragment.setSexEdited(sexEdited);
				}
				setTitleText("填写个人信息");
				transaction.replace(R.id.fragment_container, registerPage2Fragment);
			}else{
				if (forgetPasswordFragment == null) {
					forgetPasswordFragment = new ForgetPasswordFragment();
					forgetPasswordFragment.setCallback(this);
				}
				setTitleText("新密码设置");
				transaction.replace(R.id.fragment_container, forgetPasswordFragment);
			}	
			// Without this back stack entry, popBackStack in the back handlers would have no first
			// page to restore.
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

}
