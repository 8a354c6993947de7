/*
 * Shows one news item, passed as the Serializable extra "newsItem" (a NewsList.NewsItem from the
 * channel lists, the focus banner or search): its title above its page. An item with a url loads
 * that page; one without shows its text (txt, else description) as HTML.
 */
package com.melberel.project.app;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melberel.project.api.NewsList;
import com.melberel.project.base.BaseTitleActivity;
import com.melberel.project.utils.DensityUtil;

public class DetailsActivity extends BaseTitleActivity {

    private TextView mTitleView;
    private WebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle("详情");

        NewsList.NewsItem item = (NewsList.NewsItem) getIntent().getSerializableExtra("newsItem");
        if (item == null) {
            return;
        }
        mTitleView.setText(item.title);
        if (!TextUtils.isEmpty(item.url)) {
            mWebView.loadUrl(item.url);
        } else {
            String text = TextUtils.isEmpty(item.txt) ? item.description : item.txt;
            mWebView.loadDataWithBaseURL(null, text == null ? "" : text, "text/html", "utf-8", null);
        }
    }

    @Override
    protected View initContentView() {
        int padding = DensityUtil.dip2px(this, 12);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        mTitleView = new TextView(this);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setPadding(padding, padding, padding, padding);
        root.addView(mTitleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        root.addView(mWebView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }
}
