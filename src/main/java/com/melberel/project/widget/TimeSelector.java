/*
 * Lets the user pick a date in a DatePickerDialog that opens on today. The chosen date reaches
 * OnTimeSelector.onTime as "yyyy-MM-dd" text, e.g. "2024-03-05"; cancelling reports nothing.
 */
package com.melberel.project.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

public class TimeSelector
{

    public interface OnTimeSelector
    {
        void onTime(String time);
    }

    public static void showTimeSelector(Context context, final OnTimeSelector listener)
    {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
            {
                // month counts from 0.
                String time = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                if (listener != null)
                {
                    listener.onTime(time);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }
}
