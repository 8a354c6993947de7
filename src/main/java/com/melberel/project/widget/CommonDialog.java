/*
 * Centred confirmation dialog with one content line and cancel and OK buttons. The chained setters
 * only store text and listeners in fields. onCreate, which runs when the dialog is first created,
 * inflates the layout and copies those values into the views. Setters must therefore be called
 * before the first show, since later calls do not reach the views.
 */
package com.melberel.project.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvero.project.demo.R;

public class CommonDialog extends Dialog
{
    private TextView mContent;
    private TextView mCancle;
    private TextView mOk;

    private boolean isCreate = false;

    private String contentText;
    private String cancleText;
    private String okText;
    private View.OnClickListener okListener;
    private View.OnClickListener cancleListener;

    public CommonDialog(Context context)
    {
        super(context, R.style.custom_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_layout);
        mContent = (TextView) findViewById(R.id.dialog_content);
        mCancle = (TextView) findViewById(R.id.cancle);
        mOk = (TextView) findViewById(R.id.ok);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp;
        dialogWindow.setGravity(Gravity.CENTER); // 显示的位置
        lp = dialogWindow.getAttributes();
        lp.y = 0; // 新位置Y坐标
        lp.x = 0; // 新位置X坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full width and content height, centred with no offset.
        dialogWindow.setAttributes(lp);

        mContent.setText(contentText);
        mCancle.setText(cancleText);
        mOk.setText(okText);
        mCancle.setOnClickListener(cancleListener);
        // Neither button dismisses the dialog; the passed listeners must call dismiss if needed,
        // and a null listener leaves the button doing nothing.
        mOk.setOnClickListener(okListener);

    }

    /**
     * Sets the content text view, not the window title; a String argument selects this overload
     * over Dialog's setTitle(CharSequence).
     */
    public CommonDialog setTitle(String title)
    {
        contentText = title;
        return this;
    }

    public CommonDialog setCancleBtn(String title, View.OnClickListener listener)
    {
        this.cancleText = title;
        this.cancleListener = listener;
        return this;
    }

    public CommonDialog setOkBtn(String title, View.OnClickListener listener)
    {
        this.okText = title;
        this.okListener = listener;
        return this;
    }

}
