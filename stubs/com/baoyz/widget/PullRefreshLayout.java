/*
 * Stand-in for com.baoyz.widget.PullRefreshLayout (the PullRefreshLayout library), written from
 * its callers: a container around one list. Dragging down while the list is at its top pulls the
 * list down; letting go far enough shows a progress indicator and calls the OnRefreshListener.
 * setRefreshing(false) hides the indicator and moves the list back.
 */
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class PullRefreshLayout extends FrameLayout {

    /** A round spinner; any other style shows a thin indeterminate bar across the top. */
    public static final int STYLE_MATERIAL = 0;

    private final int mTouchSlop;
    private final int mTriggerDistance;
    private int mStyle = STYLE_MATERIAL;
    private ProgressBar mIndicator;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mStartY;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        makeIndicator();
    }

    public void setRefreshStyle(int style) {
        mStyle = style;
        makeIndicator();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        makeIndicator();
        View target = getTarget();
        if (refreshing) {
            mIndicator.setVisibility(VISIBLE);
            if (target != null) {
                target.setTranslationY(mTriggerDistance);
            }
        } else {
            mIndicator.setVisibility(GONE);
            if (target != null) {
                target.animate().translationY(0).setDuration(200).start();
            }
        }
    }

    /** The indicator is added last so that it draws above the list. */
    private void makeIndicator() {
        if (mIndicator != null) {
            removeView(mIndicator);
        }
        LayoutParams lp;
        // Only STYLE_MATERIAL gets a spinner here, and any other value gets a bar; the library
        // draws its own animated refresh drawables, one per style constant, rather than using a
        // ProgressBar.
        if (mStyle == STYLE_MATERIAL) {
            mIndicator = new ProgressBar(getContext());
            lp = new LayoutParams(mTriggerDistance / 2, mTriggerDistance / 2, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            lp.topMargin = mTriggerDistance / 4;
        } else {
            mIndicator = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
        }
        mIndicator.setIndeterminate(true);
        mIndicator.setVisibility(mRefreshing ? VISIBLE : GONE);
        addView(mIndicator, lp);
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mIndicator) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean canStartDrag() {
        View target = getTarget();
        return isEnabled() && !mRefreshing && target != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && canStartDrag() && ev.getY() - mStartY > mTouchSlop) {
                    mDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View target = getTarget();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                return canStartDrag();
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && canStartDrag() && ev.getY() - mStartY > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging && target != null) {
                    target.setTranslationY(pullDistance(ev));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullDistance(ev) >= mTriggerDistance) {
                        setRefreshing(true);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else if (target != null) {
                        target.animate().translationY(0).setDuration(200).start();
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** The list follows the finger at half speed, at most twice the trigger distance. */
    private float pullDistance(MotionEvent ev) {
        float d = (ev.getY() - mStartY) / 2;
        return Math.max(0, Math.min(d, mTriggerDistance * 2));
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
