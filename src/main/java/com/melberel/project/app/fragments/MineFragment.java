/*
 * Shows the user's area: login state, avatar, unread message count and entries that open other
 * screens. Login state comes from the username stored by SharedPrefUtils; it is read when the view
 * is created and again on each onResume, which also requests the unread count. Tapping the avatar
 * or name while logged out opens LoginActivity for request 123, and settings opens for request
 * 124. onActivityResult updates the name and isLogin when either screen returns result 1.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenvero.project.demo.R;
import com.melberel.project.api.Api;
import com.melberel.project.api.MessageCount;
import com.melberel.project.app.ContactActivity;
import com.melberel.project.app.LoginActivity;
import com.melberel.project.app.MailActivity;
import com.melberel.project.app.ProjectManageActivity;
import com.melberel.project.app.SettingsActivity;
import com.melberel.project.app.TaskActivity;
import com.melberel.project.base.BaseFragment;
import com.melberel.project.utils.SharedPrefUtils;
import com.melberel.project.widget.CommonDialog;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private ImageView headImage;
    /**
     * Tracks whether a username is stored; set on view creation, on resume and from activity
     * results.
     */
    private boolean isLogin = false;
    private TextView userTextView;
    private CommonDialog loginAlertDialog;
    private TextView unReadView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_my, null);
        userTextView = (TextView) view.findViewById(R.id.mine_login_btn);
        userTextView.setOnClickListener(this);
        headImage = (ImageView) view.findViewById(R.id.headimage);
        headImage.setOnClickListener(this);
        String username = SharedPrefUtils.getString("login_username", "");
        if (!TextUtils.isEmpty(username)) {
            String avatar = SharedPrefUtils.getString("login_avatar", "");
            userTextView.setText(username);
            // No placeholder is set here; onResume runs after this and loads the avatar again with
            // one.
            Glide.with(this).load(avatar).into(headImage);
            isLogin = true;
        }
        // The OK button starts LoginActivity with the same request code 123 as a direct tap, so
        // onActivityResult handles both.
        loginAlertDialog = new CommonDialog(getActivity());
        loginAlertDialog.setTitle("请登录后查看，是否登录?").setCancleBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAlertDialog.dismiss();
            }
        }).setOkBtn("登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAlertDialog.dismiss();
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 123);
            }
        });
        unReadView = (TextView) view.findViewById(R.id.message_count);
        //注册点击事件;
        view.findViewById(R.id.message).setOnClickListener(this);
        view.findViewById(R.id.mine_me_project).setOnClickListener(this);
        view.findViewById(R.id.mine_me_fupinrizhi).setOnClickListener(this);
        view.findViewById(R.id.mine_me_workplan).setOnClickListener(this);
        view.findViewById(R.id.mine_me_setting).setOnClickListener(this);
        view.findViewById(R.id.mine_me_contact).setOnClickListener(this);
        view.findViewById(R.id.mine_me_task).setOnClickListener(this);
        view.findViewById(R.id.mine_me_bangfuguanli).setOnClickListener(this);
        view.findViewById(R.id.mine_me_pinkundangan).setOnClickListener(this);
        view.findViewById(R.id.mine_me_shenqingshenpi).setOnClickListener(this);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        String username = SharedPrefUtils.getString("login_username", "");
        if (!TextUtils.isEmpty(username)) {
            String avatar = SharedPrefUtils.getString("login_avatar", "");
            userTextView.setText(username);
            Glide.with(this).load(avatar).placeholder(R.mipmap.headimage).into(headImage);
            isLogin = true;
        } else {
            isLogin = false;
            // With no stored username only the image is reset; the name text keeps whatever it
            // last showed.
            headImage.setImageDrawable(getResources().getDrawable(R.mipmap.headimage));
        }
        // Requested on every resume, logged in or not; the answer is handled by onApiMessageCount.
        Api.getUnReadCount(MessageCount.class, mApiHandler, "onApiMessageCount");
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.headimage:
            case R.id.mine_login_btn:
                // Does nothing when the user is already logged in.
                if (!isLogin) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 123);
                }
                break;
            case R.id.message:   //点击消息
                intent = new Intent(getActivity(), MailActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_me_project:    //点击我的工程
                intent = new Intent(getActivity(), ProjectManageActivity.class);
                // ProjectManageActivity serves five entries here, told apart only by pagetype 0 to
                // 4; TaskActivity serves two, told apart by pagemodule 0 and 1.
                intent.putExtra("pagetype", 0);
                startActivity(intent);
                break;
            case R.id.mine_me_fupinrizhi:   //点击扶贫日志
                intent = new Intent(getActivity(), ProjectManageActivity.class);
                intent.putExtra("pagetype", 1);
                startActivity(intent);
                break;
            case R.id.mine_me_workplan:   //点击工作planning
                intent = new Intent(getActivity(), ProjectManageActivity.class);
                intent.putExtra("pagetype", 2);
                startActivity(intent);
                break;
            case R.id.mine_me_setting:   //我--设置
                intent = new Intent(getActivity(), SettingsActivity.class);
                // Settings is the only entry that waits for a result, request 124, so that logging
                // out there can update this screen.
                startActivityForResult(intent, 124);
                break;

            case R.id.mine_me_contact:    //联系人
                intent = new Intent(getActivity(), ContactActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_me_task:        //新任务
                intent = new Intent(getActivity(), TaskActivity.class);
                intent.putExtra("pagemodule", 0);
                startActivity(intent);
                break;
            case R.id.mine_me_shenqingshenpi:    //申请审批
                intent = new Intent(getActivity(), TaskActivity.class);
                intent.putExtra("pagemodule", 1);
                startActivity(intent);
                break;
            case R.id.mine_me_bangfuguanli:    //帮扶管理
                intent = new Intent(getActivity(), ProjectManageActivity.class);
                intent.putExtra("pagetype", 3);
                startActivity(intent);
                break;
            case R.id.mine_me_pinkundangan:   //贫困档案
                intent = new Intent(getActivity(), ProjectManageActivity.class);
                intent.putExtra("pagetype", 4);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 123, result 1 is set by LoginFragment after the user info loads; any other
        // result, including a cancel, changes nothing.
        if (requestCode == 123) {
            if (resultCode == 1) {
                //登录过后的操作
                Toast.makeText(getContext(), "登录成功", Toast.LENGTH_SHORT).show();
                isLogin = true;
                // The avatar is not reloaded here; onResume, which runs after this result, loads
                // it.
                userTextView.setText(SharedPrefUtils.getString("login_username", ""));
            }
        } else if (requestCode == 124) {
            if (resultCode == 1) {
                Toast.makeText(getContext(), "退出成功", Toast.LENGTH_SHORT).show();
                isLogin = false;
                // Only the label is reset here; onResume resets the avatar once the stored
                // username is empty.
                userTextView.setText("登录");
            }
        }
    }

    public void onApiMessageCount(Message message) {
        if (message.arg1 == 1) {
            MessageCount messageCount = (MessageCount) message.obj;
            if ("success".equals(messageCount.message)) {
                // A count of 0 or less hides the badge, and a count of 3 shows it with the text 3.
                // A failed request or a message other than success leaves the badge as it was.
                if (messageCount.count > 0) {
                    unReadView.setVisibility(View.VISIBLE);
                    unReadView.setText("" + messageCount.count);
                } else {
                    unReadView.setVisibility(View.GONE);
                }
            }
        }
    }
}
