/*
 * Shows a single message that arrives as the serializable "msg" extra. Delete always trashes it
 * and closes the screen once the server confirms. Reply opens a dialog listing 回复 and 转发. The
 * tapped position is passed to WriteActivity as "type", together with the same message object.
 */
package com.melberel.project.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.project.demo.R;
import com.melberel.project.api.Api;
import com.melberel.project.api.MessageList;
import com.melberel.project.api.UploadResult;
import com.melberel.project.base.BaseTitleActivity;
import com.melberel.project.widget.CustomDialog;

public class MessageDetailsActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setScreenTitle("");
        // The text views set below are bound in initContentView, so they must already exist when
        // this runs.
        message = (MessageList.Message) getIntent().getSerializableExtra("msg");

        mTitle.setText(message.msgTitle);
        mContent.setText(message.msgContent);
        mSendView.setText("发件人:" + message.msgSendUser);
    }

    private MessageList.Message message = null;

    @Override
    protected View initContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.message_details, null);
        mTitle = (TextView) view.findViewById(R.id.message_title);
        mContent = (TextView) view.findViewById(R.id.message_content);
        mSendView = (TextView) view.findViewById(R.id.message_send);
        return view;
    }

    /**
     * Deletion here always calls trashMail, even for a message opened from the deleted box.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.message_replay: //回复
                showAnswerDialog();
                break;
            case R.id.message_del: //删除
                Api.trashMail(message.id, UploadResult.class, mApiHandler, "onTrashMail");
                break;
        }
    }

    /**
     * The screen closes only when arg1 is 1 and the status is "true". Otherwise it stays open with
     * no feedback.
     */
    public void onTrashMail(Message message) {
        if (message.arg1 == 1) {
            UploadResult uploadResult = (UploadResult) message.obj;
            if ("true".equals(uploadResult.status)) {
                Toast.makeText(this, "删除成功", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private TextView mTitle;
    private TextView mContent;
    private TextView mSendView;
    private ArrayAdapter adapter = null;
    private CustomDialog mCustomDialog = null;

    /**
     * The adapter order fixes the meaning of the "type" extra: position 0 is 回复 and position 1 is
     * 转发.
     */
    private void showAnswerDialog() {
        adapter = new ArrayAdapter(this, R.layout.item_dialog);
        adapter.add("回复");
        adapter.add("转发");
        mCustomDialog = new CustomDialog(this) {
            @Override
            public void initViews() {
                ListView mListView = (ListView) this.findViewById(R.id.lv_dialog);
                mListView.setAdapter(MessageDetailsActivity.this.adapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Intent intent = new Intent(MessageDetailsActivity.this, WriteActivity.class);
                        intent.putExtra("type", i);
                        intent.putExtra("msg", MessageDetailsActivity.this.message);
                        MessageDetailsActivity.this.startActivity(intent);
                        // The dialog closes after WriteActivity is started, so returning from it
                        // lands on the details screen without the dialog.
                        closeDialog();
                    }
                });
            }
        };
        mCustomDialog.show();
    }
}
