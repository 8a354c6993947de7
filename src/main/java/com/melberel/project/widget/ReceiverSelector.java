/*
 * Builds a one-level picker of receivers from a CompanyList JSON string and reports the chosen
 * receiver bean. initData fills a static list, and showAreaSelector calls it only while hasInit is
 * false. Later calls therefore reuse the first successful result, even when a different
 * companyList is passed.
 */
package com.melberel.project.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;
import com.melberel.project.api.CityBean;
import com.melberel.project.app.CompanyList;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiverSelector
{
    private static ArrayList<CityBean> options1Items = new ArrayList<CityBean>();
    /**
     * Set only after the whole body array parses, so a failed parse is retried on the next show.
     */
    public static boolean hasInit = false;

    public static void initData(Context context, CompanyList companyList)
    {
        // Cleared first, so a retry after a failure does not keep the partial list.
        options1Items.clear();
        try
        {
            JSONObject json = new JSONObject(companyList.json);
            JSONArray receivers = json.optJSONArray("body");

            int length = receivers.length();
            for (int i = 0; i < length; i++)
            {
                JSONObject receiver = receivers.getJSONObject(i);
                CityBean cityBean = new CityBean();
                // realname is the display name and username the id; optString gives a default
                // instead of throwing when a key is missing.
                cityBean.name = receiver.optString("realname");
                cityBean.id = receiver.optString("username");
                options1Items.add(cityBean);
            }
            hasInit = true;
        }
        catch (Exception e)
        {

        }
    }

    public static void showAreaSelector(Context context, CompanyList companyList, final OnAreaSelecteListener listener)
    {
        if (!hasInit)
        {
            initData(context, companyList);
        }
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener()
        {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v)
            {
                // Skips the callback when the list is empty, where no index can be looked up.
                if (listener != null && !options1Items.isEmpty())
                {
                    listener.onAreaSelected(options1Items.get(options1));
                }
            }
        }).setTitleText("选择收件人").setContentTextSize(20).setDividerColor(Color.LTGRAY).setSelectOptions(0, 0, 0).setBgColor(Color.BLACK)
                .setTitleBgColor(Color.DKGRAY).setTitleColor(Color.LTGRAY).setCancelColor(Color.YELLOW).setSubmitColor(Color.YELLOW)
                .setTextColorCenter(Color.LTGRAY).isCenterLabel(false).setBackgroundId(0x66000000).build();

        pvOptions.setPicker(options1Items);
        pvOptions.show();
    }

    private static String readTextFromSDcard(InputStream inputStream) throws Exception
    {
        InputStreamReader reader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuffer buffer = new StringBuffer("");
        String str;
        while ((str = bufferedReader.readLine()) != null)
        {
            buffer.append(str);
            buffer.append("\n");
        }
        return buffer.toString();
    }

    public interface OnAreaSelecteListener
    {
        void onAreaSelected(CityBean area);
    }
}
