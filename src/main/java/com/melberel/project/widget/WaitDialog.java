/*
 * A waiting dialog: a spinner beside a line of text. showDialog builds it with the given text,
 * shows it and returns it; the caller dismisses it when the work ends. Back and outside taps do
 * not close it.
 */
package com.melberel.project.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvero.project.demo.R;
import com.melberel.project.utils.DensityUtil;

public class WaitDialog extends Dialog
{

    private WaitDialog(Context context, String text)
    {
        super(context, R.style.custom_dialog);
        int padding = DensityUtil.dip2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar);

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.BLACK);
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);

        setContentView(layout);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static WaitDialog showDialog(Context context, String text)
    {
        WaitDialog dialog = new WaitDialog(context, text);
        dialog.show();
        return dialog;
    }
}
