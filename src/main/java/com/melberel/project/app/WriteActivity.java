/*
 * Composes and sends an in-site message with one title, one receiver and a body. onCreate may
 * prefill the form from a message passed in the Intent: as a reply (receiver and prefixed title)
 * or with a copied title and content. The add button fetches receivers asynchronously and, through
 * onApiUpdateCompany, lets the user pick one. objectList holds that pick and refreshObjects
 * mirrors it into the receiver field. sendMail validates the form before the request, and onSend
 * closes the screen on success.
 */
package com.melberel.project.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.project.demo.R;
import com.melberel.project.api.Api;
import com.melberel.project.api.CityBean;
import com.melberel.project.api.MessageList;
import com.melberel.project.api.UploadResult;
import com.melberel.project.base.BaseTitleActivity;
import com.melberel.project.widget.ReceiverSelector;

import java.util.ArrayList;

/**
 *  写站内信窗口
 */
public class WriteActivity extends BaseTitleActivity implements View.OnClickListener {
    private EditText mTitleView;
    private TextView mReceiveView;
    private EditText mContentView;
    private TextView mAddView;

    private Button mSendView;

    /**
     * Holds the chosen receivers; every path that fills it leaves at most one entry, and only the
     * first id is sent.
     */
    private ArrayList<CityBean> objectList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle("写站内信");
        Intent intent = getIntent();
        if(intent != null){
            // A missing type defaults to 2, which matches neither branch and leaves the form
            // blank; msg is dereferenced only for types 0 and 1.
            int type = intent.getIntExtra("type",2);
            MessageList.Message msg = (MessageList.Message) intent.getSerializableExtra("msg");
            if(type == 0 ){
                // The sender's display name goes into name for the receiver field, and
                // msgSendUserName goes into id, which sendMail passes as the receiver.
                CityBean cityBean = new CityBean();
                cityBean.name = msg.msgSendUser;
                cityBean.id = msg.msgSendUserName;
                objectList.add(cityBean);
                refreshObjects();
                mTitleView.setText("回复  "+msg.msgTitle);
            }
            else if(type ==1){
                mTitleView.setText(msg.msgTitle);
                mContentView.setText(msg.msgContent);
            }

        }
    }

    @Override
    protected View initContentView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_write, null);
        mTitleView = (EditText) contentView.findViewById(R.id.project_edit_name);
        mReceiveView = (TextView) contentView.findViewById(R.id.project_edit_objects);
        mContentView = (EditText) contentView.findViewById(R.id.project_edit_content);
        mAddView = (TextView) contentView.findViewById(R.id.project_edit_add);
        mSendView = (Button) contentView.findViewById(R.id.project_edit_button);

        mAddView.setOnClickListener(this);
        mSendView.setOnClickListener(this);

        return contentView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.project_edit_add:
                // The result arrives later through mApiHandler; the string must match the callback
                // method name onApiUpdateCompany.
                Api.getAllReceiver(CompanyList.class, mApiHandler, "onApiUpdateCompany");
                break;
            case R.id.project_edit_button:
                sendMail();
                break;
        }
    }

    public void onApiUpdateCompany(Message msg) {
        // arg1 == 1 is treated as a successful load; any other result is ignored without feedback.
        if (msg.arg1 == 1) {
            CompanyList companyList = (CompanyList) msg.obj;
            ReceiverSelector.showAreaSelector(WriteActivity.this, companyList, new ReceiverSelector.OnAreaSelecteListener() {
                @Override
                public void onAreaSelected(CityBean city) {
                    // Clearing first makes a new pick replace the previous receiver instead of
                    // adding to it.
                    objectList.clear();
                    objectList.add(city);
                    refreshObjects();
                }
            });
        }
    }

    private void refreshObjects(){
        StringBuilder builder = new StringBuilder();
        for (CityBean city : objectList) {
            builder.append(city.name).append(",");
        }
        // Removes the trailing comma, e.g. "A,B," becomes "A,B"; an empty list skips this and sets
        // empty text.
        if (!TextUtils.isEmpty(builder.toString())) {
            builder.deleteCharAt(builder.length() - 1);
        }
        mReceiveView.setText(builder.toString());
    }

    private void sendMail() {
        String title = mTitleView.getText().toString();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, "请输入标题", Toast.LENGTH_LONG).show();
            return;
        }

        // Checks run in order title, receiver, content, and the first failure shows a toast and
        // stops.
        if (objectList.size() == 0) {
            Toast.makeText(this, "请选择收件人", Toast.LENGTH_LONG).show();
            return;
        }

        String content = mContentView.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
            return;
        }

        Api.sendMail(title,objectList.get(0).id,content,UploadResult.class,mApiHandler,"onSend");
    }

    public void onSend(Message msg) {
        if (msg.arg1 == 1) {
            UploadResult result = (UploadResult) msg.obj;
            // The screen closes only when the server message equals "success"; otherwise it stays
            // open with no message.
            if ("success".equals(result.message)) {
                Toast.makeText(this, "发送成功", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

}
