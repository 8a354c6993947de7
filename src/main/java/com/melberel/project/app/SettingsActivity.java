package com.melberel.project.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.project.demo.R;
import com.melberel.project.api.Api;
import com.melberel.project.api.Info;
import com.melberel.project.api.LoginResult;
import com.melberel.project.base.BaseTitleActivity;
import com.melberel.project.glid.GlideCatchUtil;
import com.melberel.project.utils.DataCache;
import com.melberel.project.utils.SharedPrefUtils;
import com.melberel.project.widget.FontDialog;

public class SettingsActivity extends BaseTitleActivity implements View.OnClickListener {

    private LinearLayout exitBtn;
    private TextView textSizeView;
    private RelativeLayout fontBtn,wifiBtn;
    private TextView wifiView,cacheView;
    /**
     * Created on first click and reused, so each dialog and its dismiss listener is built once per
     * screen.
     */
    private FontDialog fontDialog = null,wifiDialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setScreenTitle("设置");
        // exitBtn is only assigned in initContentView, so this needs that method to have run
        // during super.onCreate.
        String token = SharedPrefUtils.getString("login_sessionKey","");
        if (TextUtils.isEmpty(token)){
            // INVISIBLE keeps the row's space in the layout while hiding it from users without a
            // stored session key.
            exitBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected View initContentView() {
       // Builds the content view, keeps the rows whose labels change, and sends every clickable
       // row to onClick.
       View view = LayoutInflater.from(this).inflate(R.layout.activity_settings,null);
        exitBtn = (LinearLayout) view.findViewById(R.id.settings_exit);
        exitBtn.setOnClickListener(this);
        fontBtn = (RelativeLayout)view.findViewById(R.id.settings_textsize);
        fontBtn.setOnClickListener(this);
        wifiBtn = (RelativeLayout)view.findViewById(R.id.settings_wifi);
        wifiBtn.setOnClickListener(this);
        textSizeView= (TextView) view.findViewById(R.id.settings_textsize_info);
        wifiView= (TextView) view.findViewById(R.id.settings_wifi_info);
        cacheView= (TextView) view.findViewById(R.id.settings_cache_size);
        view.findViewById(R.id.settings_clear_cache).setOnClickListener(this);
        view.findViewById(R.id.settings_aboutus).setOnClickListener(this);
        view.findViewById(R.id.settings_service).setOnClickListener(this);
        view.findViewById(R.id.settings_offical_website).setOnClickListener(this);
        view.findViewById(R.id.settings_copyright).setOnClickListener(this);
        view.findViewById(R.id.settings_feedback).setOnClickListener(this);

        // Labels are filled from stored settings before the view is shown.
        updateView();
        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.settings_exit:
                Api.logout(LoginResult.class, mApiHandler, "onApiLogout");
                break;
            case R.id.settings_textsize:
                if (fontDialog == null) {
                    fontDialog = new FontDialog(this);
                    // Type 0 is the text-size choice and type 1 the image-download choice,
                    // matching the labels updateView shows.
                    fontDialog.setType(0);
                    fontDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Refreshes labels after the dialog closes so a new choice shows at
                            // once.
                            updateView();
                        }
                    });
                }
                fontDialog.show();
                break;
            case R.id.settings_wifi:
                if (wifiDialog == null) {
                    wifiDialog = new FontDialog(this);
                    wifiDialog.setType(1);
                    wifiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            updateView();
                        }
                    });
                }
                wifiDialog.show();
                break;
            case R.id.settings_clear_cache:
                // Clears both the image disk cache and DataCache, then rereads the cache size for
                // the label.
                GlideCatchUtil.getInstance().clearCacheDiskSelf();
                DataCache.clearCache();
                Toast.makeText(this,"清除完毕",Toast.LENGTH_LONG).show();
                cacheView.setText(GlideCatchUtil.getInstance().getCacheSize());
                break;
            case R.id.settings_feedback:
                startActivity(new Intent(this,FeedbackActivity.class));
                break;
            case R.id.settings_copyright:
                Api.getCopyRight(Info.class,mApiHandler,"onApiGetCopyRight");
                break;
            case R.id.settings_offical_website:
                // These three rows open fixed pages in WebViewActivity, each with its own title
                // extra.
                Intent intent1 = new Intent(this,WebViewActivity.class);
                intent1.putExtra("url","http://www.newsportal.example/");
                intent1.putExtra("title","官方网站");
                startActivity(intent1);
                break;
            case R.id.settings_aboutus:
                Intent intent = new Intent(this,WebViewActivity.class);
                intent.putExtra("url","https://www.newsportal.example/u/cms/www/staticpage/aboutus.html");
                intent.putExtra("title","关于我们");
                startActivity(intent);
                break;
            case R.id.settings_service:
                Intent intent2 = new Intent(this,WebViewActivity.class);
                intent2.putExtra("url","https://www.newsportal.example/u/cms/www/staticpage/registerlicense.html");
                intent2.putExtra("title","服务协议");
                startActivity(intent2);
                break;
        }
    }

    public void onApiLogout(Message msg){
        // When arg1 is not 1 nothing happens and the screen stays open.
        if(msg.arg1==1){
            LoginResult loginInfo = (LoginResult) msg.obj;
            // Login keys are blanked only when the server says "success"; the screen still returns
            // result 1 and closes either way.
            if (loginInfo.message.equals("success")) {
                SharedPrefUtils.setString("login_sessionKey", "");
                SharedPrefUtils.setString("login_username", "");
                SharedPrefUtils.setString("user_role","");

            }
            setResult(1);
            SettingsActivity.this.finish();
        }

    }


    /**
     * Opens the URL the server put in info.info with the about-us title; the answer must carry
     * arg1 1.
     */
    public void onApiGetInfoAboutus(Message msg){
        if(msg.arg1==1){
            Info info = (Info) msg.obj;
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", info.info);
            intent.putExtra("title", "关于我们");
            startActivity(intent);
        }
    }
    /**
     * Same as the about-us handler but with the service-agreement title.
     */
    public void onApiGetProtool(Message msg){
        if(msg.arg1==1){
            Info info = (Info) msg.obj;
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", info.info);
            intent.putExtra("title", "服务协议");
            startActivity(intent);
        }
    }
    public void onApiGetCopyRight(Message msg){
        if(msg.arg1==1){
            Info info = (Info) msg.obj;
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", info.info);
            intent.putExtra("title", "版权信息");
            startActivity(intent);
        }
    }




    private void updateView() {
        // Missing value counts as 1; values 0 to 3 each have a label, and any other value leaves
        // the label unchanged.
        int textsize = SharedPrefUtils.getInt("textsize", 1);
        switch (textsize) {
            case 0:
                textSizeView.setText("小");
                break;
            case 1:
                textSizeView.setText("中");
                break;
            case 2:
                textSizeView.setText("大");
                break;
            case 3:
                textSizeView.setText("特大");
                break;
        }
        // Missing value counts as 1; only 0 to 2 set a label.
        int wifi = SharedPrefUtils.getInt("wifi",1);
        switch (wifi) {
            case 0:
                wifiView.setText("最佳效果(下载大图)");
                break;
            case 1:
                wifiView.setText("较省流量(智能下载)");
                break;
            case 2:
                wifiView.setText("极省流量(不下载图)");
                break;
        }
        cacheView.setText(GlideCatchUtil.getInstance().getCacheSize());
    }
}
