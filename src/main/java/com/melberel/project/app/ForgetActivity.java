/*
 * Password reset screen: one button requests an SMS code for the entered mobile number, and the
 * other submits phone, new password and code through Api.forget. A successful code request
 * disables the send button and starts a background thread that counts down sixty seconds, posting
 * each label change to mUiHandler so the views are touched only on the main thread. The reset
 * reply finishes the screen when error is 200 and otherwise shows the server's info text.
 */
package com.melberel.project.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.project.demo.R;
import com.melberel.project.api.Api;
import com.melberel.project.api.CommonResult;
import com.melberel.project.base.BaseTitleActivity;

public class ForgetActivity extends BaseTitleActivity
		implements View.OnClickListener {
	private EditText mobileEdit;
	private EditText verifyEdit;
	private EditText pwEdit;
	private EditText repwEdit;
	private TextView mSendCode;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreenTitle("忘记密码");
	}

	@Override
	protected View initContentView() {
		View view = LayoutInflater.from(this).inflate(R.layout.forget_activity, null);
		view.findViewById(R.id.reg_get_verify_code).setOnClickListener(this);
		view.findViewById(R.id.reg_reg_btn).setOnClickListener(this);
		mobileEdit = (EditText) view.findViewById(R.id.reg_mobile_edittext);
		verifyEdit = (EditText) view.findViewById(R.id.reg_verify_edittext);
		pwEdit = (EditText) view.findViewById(R.id.login_password_edittext);
		repwEdit = (EditText) view.findViewById(R.id.login_repassword_edittext);
		mSendCode = (TextView) view.findViewById(R.id.reg_get_verify_code);
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.reg_get_verify_code:
				get_verify_code();
				break;
			case R.id.reg_reg_btn:
				resetPassword(mobileEdit.getText().toString());
				break;
		}
	}

	/**
	 * 获取手机验证码
	 */
	private void get_verify_code() {
		String mobile = mobileEdit.getText().toString();
		// Only the length is checked: any input of at least 11 characters is sent, and shorter
		// input gets a toast.
		if (mobile.length() < 11) {
			Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_LONG).show();
		} else {
			Api.sendVerifySms("forgetpass", mobile, CommonResult.class, mApiHandler, "onApiVerifyResult");
		}
	}

	public void onApiVerifyResult(Message msg) {
		if (msg.arg1 == 1) {
			//获取验证码后倒计时60后才能重新获取
			mSendCode.setEnabled(false);
			new Thread() {
				@Override
				public void run() {
					// Sleeps before each update, so the label shows "60s" after one second and
					// "1s" after sixty; an interrupt is logged and the loop continues.
					for (int i = 60; i > 0; i--) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Must be final because the Runnable captures it; each tick posts its own
						// Runnable.
						final String tip = i + "s";
						mUiHandler.post(new Runnable() {
							@Override
							public void run() {
								mSendCode.setText(tip);
							}
						});
					}
					// Runs after the loop ends, re-enabling the button and restoring its text.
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

	private void resetPassword(String phone) {
		String password = pwEdit.getText().toString();
		String repassword = repwEdit.getText().toString();
		String verifyCode = verifyEdit.getText().toString();


		// Both password fields must be non-empty and equal; the verification code is not checked
		// here and may be empty.
		if (!TextUtils.isEmpty(repassword) && !TextUtils.isEmpty(password) && repassword.equals(password)) {
			Api.forget( phone, password,verifyCode, CommonResult.class, mApiHandler, "onApiRegisterResult");
		} else {
			Toast.makeText(this, "请输入信息", Toast.LENGTH_LONG).show();
		}
	}

	public void onApiRegisterResult(Message msg) {
		if (msg.arg1 == 1) {
			CommonResult commonResult = (CommonResult) msg.obj;
			// 200 in error marks success; any other value shows info and keeps the screen open.
			if (commonResult.error == 200) {
				Toast.makeText(this, "修改成功,请使用新密码登录", Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(this, commonResult.info, Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so Runnables posted to it run
	 * on that thread's looper.
	 */
	protected Handler mUiHandler = new Handler();

}
