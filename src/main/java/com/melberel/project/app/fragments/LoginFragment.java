/*
 * Logs a user in from a username and password form and stores the result through SharedPrefUtils.
 * A login click signs the parameters and calls Api.login; onApiLoginResult saves the session key
 * and username and then requests user info; onApiUserInfoResult saves the role and id and closes
 * the activity with result 1. A failed request in either step leaves the screen open, and only a
 * login reply whose message is not success shows a toast.
 */
package com.melberel.project.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvero.project.demo.R;
import com.melberel.project.api.Api;
import com.melberel.project.api.LoginResult;
import com.melberel.project.api.UserInfo;
import com.melberel.project.app.ForgetActivity;
import com.melberel.project.base.BaseFragment;
import com.melberel.project.utils.SharedPrefUtils;
import com.melberel.project.utils.Utils;

public class LoginFragment extends BaseFragment implements View.OnClickListener {


    private EditText userEdit;
    private EditText passEdit;
    private Button mLoginBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, null);
        userEdit = (EditText) view.findViewById(R.id.login_username_edittext);
        passEdit = (EditText) view.findViewById(R.id.login_password_edittext);
        mLoginBtn = (Button) view.findViewById(R.id.login_login_btn);
        mLoginBtn.setOnClickListener(this);
        view.findViewById(R.id.login_forget_password).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.login_forget_password) {
            getActivity().startActivity(new Intent(getActivity(), ForgetActivity.class));
        } else {
            // Any click other than the forget-password link is treated as a login, and the fields
            // are sent even when they are empty.
            String username = userEdit.getText().toString();
            String password = passEdit.getText().toString();
            String params = "username=" + Utils.encode(username) + "&password=" + Utils.encode(password);
            // The string returned by getSign is what gets sent, in place of the plain parameters.
            params = Api.getSign(params);
            Api.login(params, LoginResult.class, mApiHandler, "onApiLoginResult");

        }
    }

    public void onApiLoginResult(Message msg) {
        if (msg.arg1 == 1) {
            /**
             * 登录成功后，将相关参数存入SharedPref中
             */
            LoginResult loginInfo = (LoginResult) msg.obj;
            // Only the exact text success counts as a successful login.
            if (loginInfo.message.equals("success")) {
                // Concatenating with an empty string stores sessionKey as text, whatever its type.
                SharedPrefUtils.setString("login_sessionKey", "" + loginInfo.sessionKey);
                // The username is read back from the field rather than from the response, so it is
                // stored exactly as typed.
                String username = userEdit.getText().toString();
                SharedPrefUtils.setString("login_username", username);
                Api.getUserInfo(UserInfo.class, mApiHandler, "onApiUserInfoResult");
            } else {
                Toast.makeText(getContext(), "系统异常", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onApiUserInfoResult(Message message) {
        if (message.arg1 == 1) {
            UserInfo userInfo = (UserInfo) message.obj;
            if (userInfo.message.equals("success")) {
                SharedPrefUtils.setString("user_role", userInfo.role);
                SharedPrefUtils.setInt("user_id", userInfo.userid);
                // Result 1 is what MineFragment checks for request 123 before it shows the
                // logged-in state.
                getActivity().setResult(1);
                getActivity().finish();
            }
        }
    }
}
