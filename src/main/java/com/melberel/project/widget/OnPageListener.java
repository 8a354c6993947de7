/*
 * Callbacks for page start, child visibility, request state and scroll alpha.
 */
package com.melberel.project.widget;

public interface OnPageListener
{
    void onPageStart(int tabIndex);

    void onChildVisible(int childIndex);

    boolean isRequesting();

    public void onScrollY(float alpha);

}
