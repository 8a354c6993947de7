/*
 * Bottom-anchored dialog that offers either text-size or wifi choices and saves the picked level
 * to shared preferences before dismissing. setType selects which layout onCreate inflates, so it
 * must be called before the dialog is first shown. Text-size choices also raise
 * GlobalEnv.SETTING_CHANGE; wifi choices only store the value.
 */
package com.melberel.project.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenvero.project.demo.R;
import com.melberel.project.env.GlobalEnv;
import com.melberel.project.utils.SharedPrefUtils;

public class FontDialog extends Dialog implements View.OnClickListener
{
	private int mType;

	public FontDialog(Context context)
	{
		super(context, R.style.custom_dialog);
	}

	/**
	 * 0 selects the text-size layout; any other value selects the wifi layout.
	 */
	public void setType(int type)
	{
		mType = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (mType == 0)
		{
			this.setContentView(R.layout.font_layout);
			findViewById(R.id.textsize_small).setOnClickListener(this);
			findViewById(R.id.textsize_middle).setOnClickListener(this);
			findViewById(R.id.textsize_big).setOnClickListener(this);
			findViewById(R.id.textsize_bigbig).setOnClickListener(this);
		}
		else
		{
			this.setContentView(R.layout.wifi_layout);
			findViewById(R.id.wifi_big).setOnClickListener(this);
			findViewById(R.id.wifi_middle).setOnClickListener(this);
			findViewById(R.id.wifi_small).setOnClickListener(this);
		}

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp;
		// Anchored to the bottom at full width and content height.
		dialogWindow.setGravity(Gravity.BOTTOM); // 显示的位置
		lp = dialogWindow.getAttributes();
		lp.y = 0; // 新位置Y坐标
		lp.x = 0; // 新位置X坐标
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.textsize_big:
			GlobalEnv.SETTING_CHANGE = true;
			// textsize runs from 0 for small to 3 for the largest, and each of these cases also
			// sets the change flag.
			SharedPrefUtils.setInt("textsize", 2);
			break;
		case R.id.textsize_bigbig:
			GlobalEnv.SETTING_CHANGE = true;
			SharedPrefUtils.setInt("textsize", 3);
			break;
		case R.id.textsize_middle:
			SharedPrefUtils.setInt("textsize", 1);
			GlobalEnv.SETTING_CHANGE = true;
			break;
		case R.id.textsize_small:
			SharedPrefUtils.setInt("textsize", 0);
			GlobalEnv.SETTING_CHANGE = true;
			break;
		case R.id.wifi_big:
			// wifi values run the other way: 0 for big, 1 for middle, 2 for small.
			SharedPrefUtils.setInt("wifi", 0);
			break;
		case R.id.wifi_middle:
			SharedPrefUtils.setInt("wifi", 1);
			break;
		case R.id.wifi_small:
			SharedPrefUtils.setInt("wifi", 2);
			break;
		}
		// Every click closes the dialog, because only the option views registered in onCreate use
		// this listener.
		this.dismiss();
	}

}
