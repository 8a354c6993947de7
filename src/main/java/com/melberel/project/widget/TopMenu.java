/*
 * Tab-style top menu item with a label, an underline view and an optional add button, all inflated
 * from one layout. showMenuAdd and setLocationStyle shift child margins in dp, converted through
 * DensityUtil with the application context. setActive marks the label selected and shows or hides
 * the underline.
 */
package com.melberel.project.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvero.project.demo.R;
import com.melberel.project.base.MyApplication;
import com.melberel.project.utils.DensityUtil;

public class TopMenu extends LinearLayout
{
    private TextView mMenuText = null;
    private View mLineView = null;
    private TextView mMenuAdd = null;
    private LinearLayout mTextContainer = null;

    public TopMenu(Context context)
    {
        super(context);
        init(context);
    }

    public TopMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.top_menu_layout, this);
        mMenuText = (TextView) findViewById(R.id.top_menu_text);
        mLineView = findViewById(R.id.top_menu_line);
        mMenuAdd = (TextView) findViewById(R.id.top_menu_add);
        mTextContainer = (LinearLayout) findViewById(R.id.top_menu_text_container);
    }

    public void setMenuText(String text)
    {
        mMenuText.setText(text);
    }

    /**
     * Reveals the add button and moves the underline to a 5 dp top and 10 dp right margin; the
     * cast requires the line view's parent in the layout to be a RelativeLayout.
     */
    public void showMenuAdd(View.OnClickListener onClickListener)
    {
        mMenuAdd.setVisibility(View.VISIBLE);
        mMenuAdd.setOnClickListener(onClickListener);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLineView.getLayoutParams();
        lp.setMargins(0, DensityUtil.dip2px(MyApplication.sContext, 5.0F), DensityUtil.dip2px(MyApplication.sContext, 10.0F), 0);
        mLineView.setLayoutParams(lp);
    }

    public void setLocationStyle()
    {
        // Sets margins of 8 dp left and right and 12 dp top; the container's parent must also be a
        // RelativeLayout for this cast.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTextContainer.getLayoutParams();
        lp.setMargins(DensityUtil.dip2px(MyApplication.sContext, 8.0F), DensityUtil.dip2px(MyApplication.sContext, 12.0F), DensityUtil.dip2px(MyApplication.sContext, 8.0F), 0);
        mTextContainer.setLayoutParams(lp);
    }

    public void setActive(boolean active)
    {
        mMenuText.setSelected(active);
        // INVISIBLE rather than GONE keeps the underline's space, so the menu height does not
        // change between states.
        if (active)
            mLineView.setVisibility(View.VISIBLE);
        else
            mLineView.setVisibility(View.INVISIBLE);
    }
}
