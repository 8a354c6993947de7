/*
 * Binds news items to list rows of two layouts: a text-only row when an item's typeImg is empty
 * and a row with an image loaded by Glide otherwise. getItemViewType picks the layout,
 * getViewTypeCount tells the ListView to recycle each kind separately, and getView inflates and
 * caches child views in a NewType0 or NewType1 holder tag before filling the title and channel.
 * Title size and line limit are read from the stored "textsize" preference on every bind. When a
 * category menu listener has been set, each row's menu container carries its position as a tag and
 * forwards taps to it. setDataSource must be called before the list asks for the count, since the
 * list starts null.
 */
package com.melberel.project.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvero.project.demo.R;
import com.melberel.project.api.NewsList;
import com.melberel.project.utils.SharedPrefUtils;

import java.util.ArrayList;

public class ContentAdapter extends BaseAdapter {
    private Resources mRes;
    private Context mContext;
    /**
     * Null until setDataSource; getCount and getView read it directly, and the caller's list is
     * kept itself rather than copied.
     */
    private ArrayList<NewsList.NewsItem> dataList = null;
    private int mType = 0;
    /**
     * Optional; while null, getView attaches no click handler to the menu containers.
     */
    private View.OnClickListener onClickCategoryMenuListener = null;

    /**
     * Caches the child views of listview_type_0, the row without an image.
     */
    class NewType0 {
        public TextView mTitle;
        public TextView mComment;
        public TextView mFrom;
        public TextView mFormattime;
        public TextView mHotState;
        public TextView mTopState;
        public RelativeLayout mMenuContainer;
    }

    /**
     * Caches the child views of listview_type_1, including the image and the vote area.
     */
    class NewType1 {
        public TextView mTitle;
        public TextView mComment;
        public ImageView mImageView;
        public TextView mFrom;
        public TextView mFormattime;
        public TextView mVideoTime;
        public TextView mHotState;
        public TextView mTopState;
        public TextView votememo;
        public TextView voteTitle;

        public LinearLayout mMenuContainer;
        public RelativeLayout voteImage;

    }

    public ContentAdapter(Context cnx) {
        mContext = cnx;
        mRes = mContext.getResources();
    }

    public void setDataSource(ArrayList<NewsList.NewsItem> data) {
        dataList = data;
    }

    public void setOnClickCategoryMenuListener(View.OnClickListener listener) {
        onClickCategoryMenuListener = listener;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public int getItemViewType(int position) {
        // Example: typeImg "" gives 0 (text row), any non-empty value gives 1; a missing list or
        // out-of-range position falls back to BaseAdapter's default type, 0.
        if (dataList != null && position < dataList.size()) {
            return (TextUtils.isEmpty(dataList.get(position).typeImg) ? 0 : 1);
        }

        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so the ListView keeps one recycle
        // pool per layout and only passes back a convertView of the same type.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View ret = null;

        int itemViewType = getItemViewType(position);

        // Because recycling is per type, a non-null convertView already carries the holder that
        // matches itemViewType.
        if (convertView != null) {
            ret = convertView;
        } else {
            if (itemViewType == 0) {
                ret = LayoutInflater.from(mContext).inflate(R.layout.listview_type_0, null);

                NewType0 holder = new NewType0();
                holder.mTitle = (TextView) ret.findViewById(R.id.listview_type_0_title);
                holder.mComment = (TextView) ret.findViewById(R.id.listview_type_0_comment);
                holder.mFrom = (TextView) ret.findViewById(R.id.listview_type_0_from);
                holder.mFormattime = (TextView) ret.findViewById(R.id.listview_type_0_formattime);
                holder.mHotState = (TextView) ret.findViewById(R.id.listview_type_0_state_hot);
                holder.mTopState = (TextView) ret.findViewById(R.id.listview_type_0_state_top);
                holder.mMenuContainer = (RelativeLayout) ret.findViewById(R.id.listview_type_0_menu_container);

                ret.setTag(holder);
            } else if (itemViewType == 1) {
                ret = LayoutInflater.from(mContext).inflate(R.layout.listview_type_1, null);
                NewType1 holder = new NewType1();
                holder.mTitle = (TextView) ret.findViewById(R.id.listview_type_1_title);
                holder.mComment = (TextView) ret.findViewById(R.id.listview_type_1_comment);
                holder.mImageView = (ImageView) ret.findViewById(R.id.listview_type_1_image);
                holder.mFrom = (TextView) ret.findViewById(R.id.listview_type_1_from);
                holder.mFormattime = (TextView) ret.findViewById(R.id.listview_type_1_formattime);
                holder.mVideoTime = (TextView) ret.findViewById(R.id.listview_type_1_video);
                holder.mHotState = (TextView) ret.findViewById(R.id.listview_type_1_state_hot);
                holder.mTopState = (TextView) ret.findViewById(R.id.listview_type_1_state_top);
                holder.mMenuContainer = (LinearLayout) ret.findViewById(R.id.listview_type_1_menu_container);
                holder.voteImage = (RelativeLayout) ret.findViewById(R.id.listview_type_1_vote_contianer);
                holder.voteTitle = (TextView) ret.findViewById(R.id.listview_type_1_vote_title);
                holder.votememo = (TextView) ret.findViewById(R.id.listview_type_1_vote_memo);
                ret.setTag(holder);
            }
        }

        NewType0 news0 = null;
        NewType1 news1 = null;

        // Only one of the two holders is read; the cast depends on the recycled view's tag being
        // the holder of the same type.
        if (itemViewType == 0) {
            news0 = (NewType0) ret.getTag();
        } else if (itemViewType == 1) {
            news1 = (NewType1) ret.getTag();
        }

        NewsList.NewsItem mynews = dataList.get(position);

        if (itemViewType == 0 && news0 != null) {
            changeTextSize(news0.mTitle);
            news0.mTitle.setText(mynews.title);
            // INVISIBLE hides the comment label but keeps its space in the row.
            news0.mComment.setVisibility(View.INVISIBLE);

            // The label is set back to VISIBLE for rows that have a channel, since a recycled view
            // may arrive with it collapsed by an earlier row.
            if (!TextUtils.isEmpty(mynews.channel)) {
                news0.mFrom.setVisibility(View.VISIBLE);
                news0.mFrom.setText(mynews.channel);
            } else {
                news0.mFrom.setVisibility(View.GONE);
            }

            // The position tag is rewritten on every bind so the listener, reading it back, sees
            // the row currently shown.
            if (onClickCategoryMenuListener != null) {
                news0.mMenuContainer.setTag(position);
                news0.mMenuContainer.setOnClickListener(onClickCategoryMenuListener);
            }

            // Top and hot markers are hidden on every text row, and the time label below is
            // removed entirely with GONE.
            news0.mTopState.setVisibility(View.GONE);
            news0.mHotState.setVisibility(View.GONE);

            news0.mFormattime.setVisibility(View.GONE);
        } else if (itemViewType == 1 && news1 != null) {
            changeTextSize(news1.mTitle);
            news1.mTitle.setText(mynews.title);
            news1.mComment.setVisibility(View.INVISIBLE);

            if (!TextUtils.isEmpty(mynews.channel)) {
                news1.mFrom.setVisibility(View.VISIBLE);
                news1.mFrom.setText(mynews.channel);
            } else {
                news1.mFrom.setVisibility(View.GONE);
            }

            if (onClickCategoryMenuListener != null) {
                news1.mMenuContainer.setTag(position);
                news1.mMenuContainer.setOnClickListener(onClickCategoryMenuListener);
            }

            news1.mTopState.setVisibility(View.GONE);
            news1.mHotState.setVisibility(View.GONE);

            // Unlike type 0, the time label keeps its space; the vote area is hidden and the image
            // shown on every type 1 row.
            news1.mFormattime.setVisibility(View.INVISIBLE);
            news1.voteImage.setVisibility(View.GONE);
            news1.mImageView.setVisibility(View.VISIBLE);
            // load_error_2 is shown while the new image loads and again if the load fails, so a
            // recycled row's previous picture is replaced at once.
            Glide.with(mContext)
                    .load(mynews.typeImg)
                    .placeholder(R.mipmap.load_error_2)
                    .error(R.mipmap.load_error_2)
                    .into(news1.mImageView);
        }


        return ret;
    }

    /**
     * Returns the same list the adapter binds, so changes to it show up in the rows.
     */
    public ArrayList<NewsList.NewsItem> getDataList() {
        return this.dataList;
    }

    /**
     * Maps the "textsize" preference (default 1) to a size in dip and a line limit: 0 gives 15 and
     * 3 lines, 1 gives 17 and 3, 2 gives 19 and 2, 3 gives 21 and 2. Any other value leaves the
     * TextView as it was, which for a recycled row means the last settings applied to it.
     */
    private void changeTextSize(TextView textView) {
        int textSizeConfig = SharedPrefUtils.getInt("textsize", 1);
        if (textSizeConfig == 0) {
            textView.setMaxLines(3);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        } else if (textSizeConfig == 1) {
            textView.setMaxLines(3);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        } else if (textSizeConfig == 2) {
            textView.setMaxLines(2);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f);
        } else if (textSizeConfig == 3) {
            textView.setMaxLines(2);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21f);
        }
    }
}
