/*
 * Titled screen whose initContentView supplies no content view.
 */
package com.melberel.project.app;

import android.view.View;

import com.melberel.project.base.BaseTitleActivity;

public class ApplyActivity extends BaseTitleActivity{

	@Override
	protected View initContentView() {
		return null;
	}
}
