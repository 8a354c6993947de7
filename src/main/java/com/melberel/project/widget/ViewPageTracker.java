/*
 * Scroll listener for the paged lists. When the list shows its last row, the listener is not in
 * the middle of a request and paging has not been marked as ended, it moves to the next page and
 * calls onPageStart with that page number. Callers reset it with setmPage(0) and
 * setPageEnd(false) on refresh, and call setPageEnd(true) when a page comes back empty.
 */
package com.melberel.project.widget;

import android.widget.AbsListView;

public class ViewPageTracker implements AbsListView.OnScrollListener
{

    private OnPageListener mListener;
    private int mPage = 0;
    private boolean mPageEnd = false;

    public ViewPageTracker(OnPageListener listener)
    {
        mListener = listener;
    }

    public void setmPage(int page)
    {
        mPage = page;
    }

    public void setPageEnd(boolean pageEnd)
    {
        mPageEnd = pageEnd;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // An empty list (or one whose adapter is not set yet) has no last row to reach.
        if (mListener == null || totalItemCount == 0 || visibleItemCount == 0)
        {
            return;
        }
        if (firstVisibleItem + visibleItemCount >= totalItemCount
                && !mListener.isRequesting() && !mPageEnd)
        {
            mPage++;
            mListener.onPageStart(mPage);
        }
    }
}
