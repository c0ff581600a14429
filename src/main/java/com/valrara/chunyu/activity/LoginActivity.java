/*
 * Signs a user in by phone and password through UserSession, which reports back through the
 * Callback methods implemented here. The form is prefilled from saved preferences, and the login
 * button is enabled only while the length rules in updateLoginButton hold. Intent extras decide
 * whether a forced-logout alert is shown and whether the screen was opened from inside the app;
 * the latter changes how back, register and a successful login behave. On start the screen also
 * queries a global config, whose reply goes to globalConfigCallback. The right button skips login
 * by logging out and opening MainActivity.
 */
package com.valrara.chunyu.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.DialogUtils;
import com.support.libs.utils.ToastUtils;
import com.support.libs.widgets.CustomDialog;
import com.valrara.chunyu.ChunyuApp;
import com.valrara.chunyu.R;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.prefs.Prefs;
import com.valrara.chunyu.data.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, UserSession.Callback {

    EditText phoneEdit;
    EditText passwordEdit;
    String phone;
    String password;
    private Button loginButton;

    /**
     * Set from the is_from_inside extra. When true, back finishes at once and a complete login
     * returns a result instead of starting MainActivity.
     */
    private boolean fromInside = false;
    /**
     * Starts at 1 and grows with every code 5 reply; onLoginResult uses it to choose between a
     * toast and a dialog.
     */
    private int loginFailCount = 1;
    /**
     * Time in milliseconds of the last back press that showed the exit toast.
     */
    private long lastBackPressTime = 0L;

	private com.support.libs.volley.listener.RequestListener globalConfigCallback = new LoginImageCallback(this);

    @Override
    protected void setupView() {
        super.setupView();
        initViews();
        setTitleText("");
        boolean showExitDialog = getIntent().getBooleanExtra("show_dialog", false);
        fromInside = getIntent().getBooleanExtra("is_from_inside", false);
        if(showExitDialog){
            // Shown only when the screen is opened with show_dialog; it uses the
            // logout_by_other_alert text and LoginCancelListener.
            DialogUtils.showDialog(this, "提示", getString(R.string.logout_by_other_alert), "确定", null, new LoginCancelListener(this));
        }
        loadGlobalConfig();
    }

    @Override
    protected CharSequence getRightButtonText() {
        return "跳过登录";
    }

    @Override
    protected void clickRightButton() {
        // Logs out first so that MainActivity starts without a session; the keyboard is then
        // hidden for both fields.
        UserSession.logout(this);
        startActivity(new Intent(this, MainActivity.class));
        finish();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_login_layout;
    }

    private void initViews(){
        phoneEdit = (EditText) findViewById(R.id.login_phone);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_forget_password).setOnClickListener(this);
        findViewById(R.id.login_register).setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);
        passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));
        phoneEdit.addTextChangedListener(new LoginTextWatcher(this));
        // Prefills the saved account and password and moves the cursor to the end of the phone
        // number. The button state is then evaluated once for these prefilled values.
        phoneEdit.setText(Prefs.getString(ChunyuApp.instance, "prefs_account", ""));
        phoneEdit.setSelection(phoneEdit.getText().length());
        passwordEdit.setText(Prefs.getString(this, "prefs_password", ""));
        updateLoginButton(phoneEdit.getText().toString(), passwordEdit.getText().toString());
    }

    /**
     * Enables the button only for an 11-character account and a password of 6 to 18 characters
     * inclusive. Example: an 11-character account with a 5-character password stays disabled, and
     * a 6-character password enables it. Selected and enabled always change together.
     */
    void updateLoginButton(String account, String password) {
        if (TextUtils.isEmpty(account) || account.length() != 11
                || TextUtils.isEmpty(password) || password.length() < 6
                || password.length() > 18) {
            loginButton.setSelected(false);
            loginButton.setEnabled(false);
        } else {
            loginButton.setSelected(true);
            loginButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_forget_password:
                startActivity(new Intent(this, RegisterActivity.class).putExtra("type", 1));
                break;
            case R.id.login_register:
                // When opened from inside, register closes this screen before opening
                // RegisterActivity; forgot password opens it with type 1 and keeps this screen
                // open.
                if(fromInside)finish();
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.login_btn:
                // The callback must be set before login so that the result reaches onLoginResult
                // here. The phone and password fields are sent as they currently stand.
                UserSession.setCallback(this);
                UserSession.login(this, phone, password);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    private void handleBackPress(){
        // From inside, one press leaves. Otherwise the first press toasts and records the time,
        // and a second press within 2000 ms finishes. Example: press at t, then again at t+1500
        // exits, but at t+2500 the toast shows again and the timer restarts.
        if(fromInside){
            finish();
        }else{
            if(System.currentTimeMillis() - lastBackPressTime > 2000){
                ToastUtils.show(this, getString(R.string.press_again_exit));
                lastBackPressTime = System.currentTimeMillis();
            }else{
                finish();
            }
        }
    }

    @Override
    public void onLoginResult(JSONObject data) {
        try{
            // If the result object is missing, optJSONObject returns null and the following call
            // throws. The catch then reports it as a user-info timeout.
            JSONObject result = data.optJSONObject("result");
            String resultCode = result.optString("code");
            String resultMessage = result.optString("message");

            // Code 0 means success, and the login is recorded in preferences. Users with both a
            // card id and a nick name continue, with result 10086 from inside or MainActivity
            // otherwise. Anyone else is sent to RegisterActivity step 2, and this screen stays
            // open.
            if(TextUtils.equals("0", resultCode)){
                Prefs.putBoolean(this, "key_prefs_is_login_recorded", true);
                if (!TextUtils.isEmpty(UserSession.getUserInfo().cardId) && !TextUtils.isEmpty(UserSession.getUserInfo().nickName)) {
                    if (fromInside) {
                        setResult(10086);
                        finish();
                    } else {
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    }
                } else {
                    if (fromInside) {
                        startActivity(new Intent(this, RegisterActivity.class).putExtra("step", 2).putExtra("is_from_inside", true));
                    } else {
                        startActivity(new Intent(this, RegisterActivity.class).putExtra("step", 2));
                    }
                }
            }else if(TextUtils.equals("5", resultCode)){
                // Trace for code 5: with counts 1 and 2 the server message is toasted and the
                // count rises to 3. From the third such reply on, a dialog offers password
                // recovery through LoginRegisterListener, and the count keeps rising.
                if (loginFailCount >= 3) {
                    loginFailCount++;
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setMessage("您输入的密码与手机号不匹配，是否找回密码？");
                    builder.setCancelable(true);
                    builder.setNegativeText("否").setPositiveText("是");
                    builder.setListener(new LoginRegisterListener(this));
                    builder.create().show();
                } else {
                    loginFailCount++;
                    ToastUtils.show(this, resultMessage);
                }
            }else{
                // Any other code just shows the server message.
                ToastUtils.show(this, resultMessage);
            }
        }catch (Exception e){
            onUserInfoTimeout();
        }
    }

    @Override
    public void onLoginStatus(String status, boolean success) {

    }

    @Override
    public void onUserInfoTimeout() {
        ToastUtils.show(this, "获取用户信息超时");
    }

    /**
     * 查询全局配置
     */
    private void loadGlobalConfig(){
        // Requests the entry under key "activity", with place and platform both "2";
        // LoginImageCallback handles the reply through globalConfigCallback.
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "activity");
        params.put("place", "2");
        params.put("platform", "2");
        ApiClient.post(this, "http://api.example/mei/api/v1/system/query_global_config", params, globalConfigCallback, false);
    }
}
