/*
 * Base for the small choice dialogs: a dialog holding one ListView with the id lv_dialog, shown at
 * the bottom of the screen across its width. Subclasses fill the list in initViews(), which runs
 * once the view is set, and call closeDialog() when a row has been chosen.
 */
package com.melberel.project.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.fenvero.project.demo.R;

public abstract class CustomDialog extends Dialog
{

    public CustomDialog(Context context)
    {
        super(context, R.style.custom_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(getContext());
        listView.setId(R.id.lv_dialog);
        listView.setBackgroundColor(Color.WHITE);
        setContentView(listView);
        setCanceledOnTouchOutside(true);

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        initViews();
    }

    public abstract void initViews();

    public void closeDialog()
    {
        dismiss();
    }
}
