/*
 * Custom bottom-bar button that inflates an icon-and-label layout into itself and fills it from
 * the btnText and btnIcon XML attributes; setActive mirrors one selected state onto both children.
 */
package com.melberel.project.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvero.project.demo.R;

public class BottomButton extends RelativeLayout
{
    private TextView mTitleView;
    private ImageView mTitleIcon;

    /**
     * Only the attribute-set constructor exists, so the view is created through layout inflation.
     */
    public BottomButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs)
    {
        LayoutInflater.from(getContext()).inflate(R.layout.main_bottom_button, this);
        mTitleView = (TextView) findViewById(R.id.main_bar_bottom_text);
        mTitleIcon = (ImageView) findViewById(R.id.main_bar_bottom_icon);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BottomButton);
        String btnText = typedArray.getString(R.styleable.BottomButton_btnText);
        // Falls back to -1 when btnIcon is absent, and that value goes straight to
        // setBackgroundResource.
        int btnIcon = typedArray.getResourceId(R.styleable.BottomButton_btnIcon, -1);

        mTitleView.setText(btnText);
        mTitleIcon.setBackgroundResource(btnIcon);

        // Recycled only after both values are read; the TypedArray must not be used afterwards.
        typedArray.recycle();
    }

    public void setActive(boolean active)
    {
        mTitleIcon.setSelected(active);
        mTitleView.setSelected(active);
    }
}
