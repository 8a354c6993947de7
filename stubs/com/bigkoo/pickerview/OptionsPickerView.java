/*
 * Stand-in for com.bigkoo.pickerview.OptionsPickerView (Android-PickerView), written from its
 * callers: a dialog with a title bar ("取消", the title, "确定") over one to three linked choice
 * columns. Each column is a ListView tagged "options1", "options2", "options3"; choosing a row in a
 * column resets the columns after it to their first row and refills them from the lists given to
 * setPicker. "确定" reports the chosen indexes to the OnOptionsSelectListener and closes.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {

    private final Builder builder;
    private final Dialog dialog;
    private final ListView[] columns = new ListView[3];
    private final BaseAdapter[] adapters = new BaseAdapter[3];
    private final int[] selected = new int[3];
    private List<T> items1;
    private List<? extends List<T>> items2;
    private List<? extends List<? extends List<T>>> items3;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;

        // The picker here is always a Dialog; the library by default adds its view to the
        // activity's decor view and uses a Dialog only when the builder asks for one.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout mask = new FrameLayout(context);
        mask.setBackgroundColor(builder.backgroundColor);
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(builder.bgColor);
        panel.setClickable(true);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(builder.titleBgColor);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setTextColor(builder.cancelColor);
        cancel.setBackgroundColor(Color.TRANSPARENT);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView title = new TextView(context);
        title.setText(builder.titleText);
        title.setTextColor(builder.titleColor);
        title.setGravity(Gravity.CENTER);
        Button submit = new Button(context);
        submit.setText("确定");
        submit.setTextColor(builder.submitColor);
        submit.setBackgroundColor(Color.TRANSPARENT);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (OptionsPickerView.this.builder.listener != null) {
                    // The 确定 button is passed as v here, while the library passes the view that
                    // was handed to show(View) instead.
                    OptionsPickerView.this.builder.listener.onOptionsSelect(selected[0], selected[1], selected[2], v);
                }
            }
        });
        titleBar.addView(cancel);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(submit);
        panel.addView(titleBar);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < columns.length; i++) {
            final int level = i;
            // Each column here is a plain list whose rows are tapped to choose them; the library
            // uses scrolling wheel views, where the row resting in the centre is the choice.
            ListView column = new ListView(context);
            column.setTag("options" + (i + 1));
            column.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            column.setDivider(new ColorDrawable(builder.dividerColor));
            column.setDividerHeight(1);
            column.setVisibility(View.GONE);
            adapters[i] = new ColumnAdapter(level);
            column.setAdapter(adapters[i]);
            column.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    select(level, position);
                }
            });
            columns[i] = column;
            row.addView(column, new LinearLayout.LayoutParams(0, (int) (200 * density), 1));
        }
        panel.addView(row);

        mask.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        dialog.setContentView(mask);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<? extends List<T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<? extends List<T>> options2Items,
                          List<? extends List<? extends List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        selected[0] = clamp(builder.option1, itemsOf(0).size());
        selected[1] = clamp(builder.option2, itemsOf(1).size());
        selected[2] = clamp(builder.option3, itemsOf(2).size());
        refreshColumns();
    }

    public void show() {
        dialog.show();
    }

    private void select(int level, int position) {
        selected[level] = position;
        for (int i = level + 1; i < selected.length; i++) {
            selected[i] = 0;
        }
        refreshColumns();
    }

    private void refreshColumns() {
        for (int i = 0; i < columns.length; i++) {
            boolean used = (i == 0 && items1 != null) || (i == 1 && items2 != null) || (i == 2 && items3 != null);
            columns[i].setVisibility(used ? View.VISIBLE : View.GONE);
            adapters[i].notifyDataSetChanged();
            if (selected[i] < itemsOf(i).size()) {
                columns[i].setItemChecked(selected[i], true);
            }
        }
    }

    /** The rows of one column, following the rows chosen in the columns before it. */
    private List<?> itemsOf(int level) {
        List<?> list = null;
        if (level == 0) {
            list = items1;
        } else if (level == 1 && items2 != null && selected[0] < items2.size()) {
            list = items2.get(selected[0]);
        } else if (level == 2 && items3 != null && selected[0] < items3.size()) {
            List<? extends List<T>> sub = items3.get(selected[0]);
            if (sub != null && selected[1] < sub.size()) {
                list = sub.get(selected[1]);
            }
        }
        return list == null ? Collections.emptyList() : list;
    }

    private static int clamp(int index, int size) {
        return index < 0 || index >= size ? 0 : index;
    }

    private class ColumnAdapter extends BaseAdapter {
        private final int level;

        ColumnAdapter(int level) {
            this.level = level;
        }

        @Override
        public int getCount() {
            return itemsOf(level).size();
        }

        @Override
        public Object getItem(int position) {
            return itemsOf(level).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            int pad = (int) (8 * parent.getContext().getResources().getDisplayMetrics().density);
            text.setPadding(pad, pad, pad, pad);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize);
            Object item = getItem(position);
            text.setText(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
            text.setTextColor(position == selected[level] ? builder.textColorCenter : Color.GRAY);
            return text;
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String titleText = "";
        private int contentTextSize = 18;
        private int dividerColor = Color.LTGRAY;
        private int option1, option2, option3;
        private int bgColor = Color.WHITE;
        private int titleBgColor = Color.LTGRAY;
        private int titleColor = Color.BLACK;
        private int cancelColor = Color.BLUE;
        private int submitColor = Color.BLUE;
        private int textColorCenter = Color.BLACK;
        private int backgroundColor = 0x66000000;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String text) {
            titleText = text;
            return this;
        }

        /** In sp. */
        public Builder setContentTextSize(int size) {
            contentTextSize = size;
            return this;
        }

        public Builder setDividerColor(int color) {
            dividerColor = color;
            return this;
        }

        /** The rows chosen when the picker opens. */
        public Builder setSelectOptions(int option1, int option2, int option3) {
            this.option1 = option1;
            this.option2 = option2;
            this.option3 = option3;
            return this;
        }

        public Builder setBgColor(int color) {
            bgColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        /** Colour of the chosen row's text; the other rows are grey. */
        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        /** Labels go with the centre row only; this picker shows no labels, so it changes nothing. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /** Colour of the mask around the panel. */
        public Builder setBackgroundId(int color) {
            backgroundColor = color;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<T>(this);
        }
    }
}
