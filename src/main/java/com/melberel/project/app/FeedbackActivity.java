/*
 * Feedback screen: the commit button reads the text field, refuses empty input with a toast and
 * sends the text through Api.feedback. The reply arrives in onApiCommentResult, which shows the
 * server's info text and closes the screen.
 */
package com.melberel.project.app;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvero.project.demo.R;
import com.melberel.project.api.Api;
import com.melberel.project.api.CommonResult;
import com.melberel.project.base.BaseTitleActivity;

public class FeedbackActivity extends BaseTitleActivity {
	private EditText editText;
	private Button commitBtn;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreenTitle("意见反馈");
	}

	@Override
	protected View initContentView() {
		View root = LayoutInflater.from(this).inflate(R.layout.activity_feedback, null);
		editText = (EditText) root.findViewById(R.id.feedback_edittext);
		commitBtn = (Button) root.findViewById(R.id.feedback_commit);
		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				commit();
			}
		});

		return root;
	}

	private void commit() {
		String info = editText.getText().toString();
		// TextUtils.isEmpty rejects only an empty string, so input made only of spaces is still
		// sent.
		if (TextUtils.isEmpty(info)) {
			Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		Api.feedback(info, CommonResult.class, mApiHandler, "onApiCommentResult");
	}

	public void onApiCommentResult(Message msg) {
		// Only a reply with arg1 equal to 1 closes the screen; on any other value the user stays
		// on it and can send again.
		if (msg.arg1 == 1) {
			CommonResult commonResult = (CommonResult) msg.obj;
			Toast.makeText(this, commonResult.info, Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
