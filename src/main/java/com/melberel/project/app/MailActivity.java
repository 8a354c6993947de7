/*
 * Opens the mail hub screen, which has a title, a write icon in the title-bar menu that opens
 * WriteActivity, and an onClick handler that opens MessageActivity. The handler sends a "type"
 * extra that picks the box to list: 0 for inbox, 1 for sent and 3 for deleted.
 */
package com.melberel.project.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.fenvero.project.demo.R;
import com.melberel.project.base.BaseTitleActivity;

/**
 * Description: 站内信界面
 */
public class MailActivity extends BaseTitleActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle("站内信");
        setMenu(R.mipmap.write);
        getMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //发送站内信界面
                Intent intent = new Intent(MailActivity.this, WriteActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected View initContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_mail, null);
    }

    /**
     * Builds one MessageActivity intent and fills in only the extra that matches the clicked id.
     * For any other id it starts MessageActivity with no "type" extra, and MessageActivity then
     * reads the default 0, the inbox.
     */
    public void onClick(View view) {

        Intent intent = new Intent(this, MessageActivity.class);
        switch (view.getId()) {
            case R.id.mail_receive: //收件箱
                intent.putExtra("type", 0);
                break;
            case R.id.mail_send: //发件箱
                intent.putExtra("type", 1);
                break;
            case R.id.mail_del: //已删除
                intent.putExtra("type", 3);
                break;
        }
        startActivity(intent);
    }
}
