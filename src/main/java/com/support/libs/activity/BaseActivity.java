package com.support.libs.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.support.libs.R;

/**
 * Base screen: inflates getLayoutResource(), binds the title bar of base_title_bar (when the layout
 * has one), puts createFragment() into fragment_container and then calls setupView().
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /** The fragment createFragment() returned, shown in fragment_container. */
    public Fragment mFragment;

    private TextView titleText;
    private TextView leftButton;
    private TextView rightText;
    private TextView rightButton;

    private final View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == leftButton) {
                clickLeftButton();
            } else {
                clickRightButton();
            }
        }
    };

    public abstract int getLayoutResource();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = getLayoutResource();
        if (layout != 0) {
            setContentView(layout);
        }
        titleText = (TextView) findViewById(R.id.title_text);
        leftButton = (TextView) findViewById(R.id.title_left_btn);
        rightText = (TextView) findViewById(R.id.title_right_text);
        rightButton = (TextView) findViewById(R.id.title_right_btn);
        try {
            // A screen with its own label in the manifest shows it; setTitleText replaces it.
            int label = getPackageManager().getActivityInfo(getComponentName(), 0).labelRes;
            if (label != 0) {
                setTitleText(getString(label));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not in the manifest: no title
        }
        mFragment = createFragment();
        if (mFragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
        }
        setupView();
        // Read after setupView: a subclass may pick its buttons from what setupView found.
        int leftRes = getLeftButtonResId();
        if (leftButton != null && leftRes != 0) {
            leftButton.setCompoundDrawablesWithIntrinsicBounds(leftRes, 0, 0, 0);
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(titleClickListener);
        }
        CharSequence right = getRightButtonText();
        if (rightText != null && right != null) {
            rightText.setText(right);
            rightText.setVisibility(View.VISIBLE);
            rightText.setOnClickListener(titleClickListener);
        }
        int rightRes = getRightButtonResId();
        if (rightButton != null && rightRes != 0) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(rightRes, 0, 0, 0);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(titleClickListener);
        }
    }

    /** Finds the views and fills them; runs once the layout, title bar and fragment are in place. */
    protected void setupView() {
    }

    /** The fragment to show in fragment_container, or null for none. */
    protected Fragment createFragment() {
        return null;
    }

    /** Icon of the title bar's left button; 0 = no button. */
    protected int getLeftButtonResId() {
        return 0;
    }

    protected void clickLeftButton() {
        finish();
    }

    /** Text of the title bar's right button; null = none. */
    protected CharSequence getRightButtonText() {
        return null;
    }

    /** Icon of the title bar's right button; 0 = none. */
    protected int getRightButtonResId() {
        return 0;
    }

    protected void clickRightButton() {
    }

    protected void setTitleText(CharSequence title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }
}
