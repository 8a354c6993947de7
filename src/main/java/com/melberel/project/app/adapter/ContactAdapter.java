/*
 * Binds a list of contacts to rows that show name, address, organization, email and cellphone, and
 * turns a tap on a row's dial icon into a phone call. getView inflates contact_item only when no
 * recycled row is offered and caches its child views in a ViewHolder set as the row's tag. Each
 * bind stores the row position on the dial icon, and the shared onClick reads it back to look up
 * that contact's number for Utils.callPhone. The Context given to the constructor must be an
 * Activity, because it is cast and kept for inflating and calling.
 */
package com.melberel.project.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.project.demo.R;
import com.melberel.project.api.ContactList;
import com.melberel.project.utils.Utils;

import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Starts empty, so getCount returns 0 until setDataSource supplies a list; the list passed in
     * is kept itself, not copied.
     */
    public ArrayList<ContactList.Contact> dataList = new ArrayList<>();
    private Activity activity = null;

    class ViewHolder {
        public TextView mName;
        public TextView mAddress;
        public TextView mOrganzitation;
        public TextView mEmail;
        public TextView mPhone;
        public ImageView mDial;
    }

    /**
     * A Context that is not an Activity makes this cast throw ClassCastException.
     */
    public ContactAdapter(Context context) {
        activity = (Activity) context;

    }

    public void setDataSource(ArrayList<ContactList.Contact> data) {
        dataList = data;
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
            ret = LayoutInflater.from(activity).inflate(R.layout.contact_item, null);
            viewHolder.mName = (TextView) ret.findViewById(R.id.contact_name);
            viewHolder.mAddress = (TextView) ret.findViewById(R.id.contact_address);
            viewHolder.mOrganzitation = (TextView)ret.findViewById(R.id.contact_organization);
            viewHolder.mEmail = (TextView)ret.findViewById(R.id.contact_email);
            viewHolder.mPhone = (TextView)ret.findViewById(R.id.contact_cellphone);
            viewHolder.mDial = (ImageView)ret.findViewById(R.id.contact_dail);
            ret.setTag(viewHolder);
        }
        // Read in both branches, so new and recycled rows are bound the same way below.
        viewHolder = (ViewHolder) ret.getTag();

        ContactList.Contact contact = dataList.get(position);
        viewHolder.mName.setText(contact.name);
        viewHolder.mAddress.setText(contact.address);
        viewHolder.mOrganzitation.setText(contact.organization);
        viewHolder.mEmail.setText(contact.email);
        viewHolder.mPhone.setText(contact.cellphone);
        // The position is rewritten on every bind, so a recycled icon reports the row it now shows
        // rather than the one it was created for.
        viewHolder.mDial.setTag(position);
        viewHolder.mDial.setOnClickListener(this);
        return ret;
    }

    // 拨打电话
    @Override
    public void onClick(View view) {
        // The tag is the Integer stored in getView; unboxing it to int relies on this listener
        // only being attached there.
        int position = (int) view.getTag();
        String phone = dataList.get(position).cellphone;
        Utils.callPhone(activity, phone);
    }
}
