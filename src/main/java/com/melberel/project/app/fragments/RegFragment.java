/*
 * Registration screen that collects phone, verification code, username and password, then makes
 * two server requests plus a lookup for the service agreement. Each click handled in onClick
 * starts an Api call that answers through mApiHandler. The last string argument of each call
 * matches one of the public onApi methods below, which BaseFragment's handler finds by name and
 * invokes with the reply Message. A successful code request disables the send-code text and runs a
 * 60-second countdown on a background thread, posting each label change to mUiHandler. A
 * successful registration stores the returned login fields in shared preferences and closes the
 * host activity with result 1.
 */
package com.melberel.project.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.project.demo.R;
import com.melberel.project.api.Api;
import com.melberel.project.api.CommonResult;
import com.melberel.project.api.Info;
import com.melberel.project.api.LoginInfo;
import com.melberel.project.app.WebViewActivity;
import com.melberel.project.base.BaseFragment;
import com.melberel.project.utils.SharedPrefUtils;

public class RegFragment extends BaseFragment implements View.OnClickListener{

    private EditText mobileEdit;
    private EditText verifyEdit;
    private EditText userEdit;
    private EditText pwEdit;
    private EditText repwEdit;
    private TextView mSendCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reg, null);
        view.findViewById(R.id.reg_get_verify_code).setOnClickListener(this);
        view.findViewById(R.id.reg_reg_btn).setOnClickListener(this);
        mobileEdit = (EditText) view.findViewById(R.id.reg_mobile_edittext);
        verifyEdit = (EditText) view.findViewById(R.id.reg_verify_edittext);
        userEdit = (EditText) view.findViewById(R.id.login_username_edittext);
        pwEdit = (EditText) view.findViewById(R.id.login_password_edittext);
        repwEdit = (EditText) view.findViewById(R.id.login_repassword_edittext);
        mSendCode = (TextView) view.findViewById(R.id.reg_get_verify_code);
        view.findViewById(R.id.reg_text_protocol).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.reg_get_verify_code:
                get_verify_code();
                break;
            case R.id.reg_reg_btn:
                // The phone is read here and passed in, while the other fields are read inside
                // register itself.
                register(mobileEdit.getText().toString());
                break;
            case R.id.reg_text_protocol:
                // The reply goes to onApiGetInfoService, which opens the returned address in a web
                // view.
                Api.getSerice(Info.class, mApiHandler, "onApiGetInfoService");
                break;
        }
    }

    private void get_verify_code() {
        String mobile = mobileEdit.getText().toString();
        // This is only a length check, so any text of 11 or more characters is sent; for example,
        // a 10-character entry gets a toast and no request.
        if(mobile.length() < 11){
            Toast.makeText(getContext(), "手机号码格式错误", Toast.LENGTH_LONG).show();
        } else {
            // A reply with arg1 of 1 starts the countdown in onApiVerifyResult.
            Api.sendVerifySms("register", mobile, CommonResult.class, mApiHandler, "onApiVerifyResult");
        }
    }

    public void onApiVerifyResult(Message msg){
        // Only arg1 of 1 counts as success; any other value leaves the send-code text enabled and
        // unchanged.
        if(msg.arg1 == 1){
            // The text is disabled before the thread starts, so further taps cannot request
            // another code while the countdown runs.
            mSendCode.setEnabled(false);
            new Thread(){
                @Override
                public void run() {
                    // The thread sleeps one second before each label, so the text reads 60s after
                    // the first second and 1s about a minute in. An interrupt is only logged and
                    // skips that one wait.
                    for(int i=60; i>0; i--){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        final String tip = i + "s";
                        // Views must be changed on the thread that owns them, so each label is
                        // posted to mUiHandler, which is bound to the thread that created the
                        // fragment.
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSendCode.setText(tip);
                            }
                        });

                    }
                    // After the loop, the text is enabled again and gets its starting label back.
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mSendCode.setEnabled(true);
                            mSendCode.setText("获取验证码");
                        }
                    });
                }
            }.start();
        }
    }

    private void register(String phone) {
        String username = userEdit.getText().toString();
        String password = pwEdit.getText().toString();
        String repassword = repwEdit.getText().toString();
        String verifyCode = verifyEdit.getText().toString();
        // Returns with no message when username or either password is empty, or when the two
        // passwords differ; the phone and the code are not checked here.
        if(TextUtils.isEmpty(repassword) || TextUtils.isEmpty(password) || TextUtils.isEmpty(username) || !repassword.equals(password)){
            return;
        }
        Api.register(username, phone, password, verifyCode, LoginInfo.class, mApiHandler, "onApiRegisterResult");
    }

    public void onApiRegisterResult(Message msg){
        if(msg.arg1 == 1){
            LoginInfo loginInfo = (LoginInfo) msg.obj;
            // An error value of 200 in the reply body means success; any other value shows the
            // server's info text.
            if(loginInfo.error == 200){
                Toast.makeText(getContext(), "登录成功", Toast.LENGTH_LONG).show();
                SharedPrefUtils.setInt("user_id", loginInfo.uid);
                SharedPrefUtils.setString("login_username", loginInfo.username);
                SharedPrefUtils.setString("login_sessionKey", loginInfo.token);
                SharedPrefUtils.setString("login_avatar", loginInfo.avatar);
                SharedPrefUtils.setString("login_votetoken", loginInfo.votetoken);
                // Result code 1 tells the calling activity that login data has just been stored.
                getActivity().setResult(1);
                getActivity().finish();
            } else {
                Toast.makeText(getContext(), loginInfo.info, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void onApiGetInfoService(Message msg){
        if(msg.arg1 == 1){
            Info info = (Info)msg.obj;
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            // The server's info field is used as the page address for WebViewActivity.
            intent.putExtra("url", info.info);
            intent.putExtra("title", "服务协议");
            startActivity(intent);
        }
    }
}
