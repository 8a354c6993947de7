/*
 * Minimal demo screen that sets a fixed title after base setup and returns a single TextView from
 * initContentView.
 */
package com.melberel.project.demo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.melberel.project.base.BaseTitleActivity;

public class TitleActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle("Title Activity");
    }

    @Override
    protected View initContentView() {
        // A new view is built on each call, with this activity as its context.
        TextView textView = new TextView(this);
        textView.setText("here");
        return textView;
    }
}
