/*
 * Binds messages to swipeable rows showing sender, send time, content and an unread marker, and
 * reports row and delete-button taps to an OnMenuClickListener by position. getView inflates
 * message_layout only when no recycled row is offered, caches its views in a ViewHolder tag, and
 * on each bind writes the position onto the delete button and the row container. Two private
 * listeners read that position back and forward it to whichever OnMenuClickListener was set;
 * without one, taps do nothing. setDataSource must come before the list asks for its count, since
 * the list starts null.
 */
package com.melberel.project.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvero.project.demo.R;
import com.melberel.project.api.MessageList;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Both callbacks receive the row's index in the current data list, not an id of the message.
     */
    public interface OnMenuClickListener{
        void onDeleteClick(int position);
        void onItemClick(int position);
    }

    private Resources mRes;
    private Context mContext;
    private ArrayList<MessageList.Message> dataList = null;
    /**
     * Optional; read at click time, so it can be set before or after rows are bound.
     */
    private OnMenuClickListener onMenuClickListener;

    public MessageAdapter(Context cnx) {
        mContext = cnx;
        mRes = mContext.getResources();
    }

    class ViewHolder {
        public View readView;
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
        public LinearLayout swipeMenuLayout;
        public Button mDeleteView;
    }

    public void setDataSource(ArrayList<MessageList.Message> dataSource) {
        this.dataList = dataSource;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.onMenuClickListener = listener;
    }

    @Override
    public int getCount() {
        return dataList.size();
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View ret;
        ViewHolder viewHolder;
        if (convertView != null) {
            ret = convertView;
        } else {
            viewHolder = new ViewHolder();
            ret = LayoutInflater.from(mContext).inflate(R.layout.message_layout, null);

            viewHolder.readView = ret.findViewById(R.id.unread_status);
            viewHolder.nameView = (TextView) ret.findViewById(R.id.message_name);
            viewHolder.swipeMenuLayout = (LinearLayout) ret.findViewById(R.id.project_parent);
            viewHolder.timeView = (TextView) ret.findViewById(R.id.message_time);
            viewHolder.contentView = (TextView) ret.findViewById(R.id.message_content);
            viewHolder.mDeleteView = (Button) ret.findViewById(R.id.delete);
            ret.setTag(viewHolder);
        }
        // Read in both branches, so new and recycled rows are bound the same way below.
        viewHolder = (ViewHolder) ret.getTag();

        MessageList.Message message = dataList.get(position);

        // Only the exact string "false" marks a message unread; null or any other value hides the
        // marker, and calling equals on the literal avoids a null check.
        if ("false".equals(message.msgStatus)) {
            viewHolder.readView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the marker's space in the row instead of collapsing it.
            viewHolder.readView.setVisibility(View.INVISIBLE);
        }

        viewHolder.nameView.setText(message.msgSendUser);
        viewHolder.timeView.setText(message.sendTime);
        viewHolder.contentView.setText(message.msgContent);
        // Tags are rewritten on every bind so a recycled row reports the position it now shows.
        viewHolder.mDeleteView.setTag(position);
        viewHolder.mDeleteView.setOnClickListener(onDeleteClickListener);
        viewHolder.swipeMenuLayout.setTag(position);
        viewHolder.swipeMenuLayout.setOnClickListener(onItemClickListener);

        return ret;
    }

    @Override
    public void onClick(View view) {

    }

    private View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads back the Integer tag stored on the delete button in getView.
            int position = (int) view.getTag();
            if (onMenuClickListener != null) {
                onMenuClickListener.onDeleteClick(position);
            }
        }
    };

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads back the Integer tag stored on the row container in getView.
            int position = (int) view.getTag();
            if (onMenuClickListener != null) {
                onMenuClickListener.onItemClick(position);
            }
        }
    };


}
