/*
 * Builds a two-level picker of groups and their staff from a CompanyList JSON string and reports
 * the chosen staff entry. initData rebuilds two static, index-parallel lists on each call:
 * options1Items holds one bean per group that has staff, and options2Items[i] holds the staff of
 * options1Items[i]. showAreaSelector reparses on every call, so each picker reflects the
 * companyList passed in.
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

public class CompanySelector
{
    private static ArrayList<CityBean> options1Items = new ArrayList<CityBean>();
    private static ArrayList<ArrayList<CityBean>> options2Items = new ArrayList<ArrayList<CityBean>>();
    public static boolean hasInit = false;

    /**
     * Both lists are cleared first, so repeated calls replace rather than append. If body is
     * missing, optJSONArray returns null and the length call throws; that and any other exception
     * is caught, the lists keep what was parsed so far, and hasInit is set anyway.
     */
    public static void initData(Context context, CompanyList companyList)
    {
        options1Items.clear();
        options2Items.clear();
        try
        {
            JSONObject json = new JSONObject(companyList.json);
            JSONArray companies = json.optJSONArray("body");

            int length = companies.length();
            for (int i = 0; i < length; i++)
            {
                JSONObject company = companies.getJSONObject(i);
                // Groups without a staffList, or with an empty one, are skipped in both lists,
                // which keeps each top-level entry aligned with its staff list.
                if (company.has("staffList"))
                {
                    JSONArray staff = company.getJSONArray("staffList");

                    if (staff.length() > 0)
                    {
                        CityBean cityBean = new CityBean();

                        // Role fields are read after depart fields, so they take precedence when
                        // both are present. Example: departName D, roleName R, departId 1 and no
                        // roleId give name R and id 1.
                        if (company.has("departName"))
                        {
                            cityBean.name = company.optString("departName");
                        }
                        if (company.has("roleName"))
                        {
                            cityBean.name = company.optString("roleName");
                        }
                        if (company.has("departId"))
                        {
                            cityBean.id = company.optString("departId");
                        }
                        if (company.has("roleId"))
                        {
                            cityBean.id = company.optString("roleId");
                        }
                        options1Items.add(cityBean);

                        ArrayList<CityBean> sublist = new ArrayList<CityBean>();
                        for (int j = 0; j < staff.length(); j++)
                        {
                            CityBean cityBean1 = new CityBean();
                            // optJSONObject yields null for a non-object element; this line then
                            // throws and parsing ends through the catch.
                            cityBean1.name = staff.optJSONObject(j).optString("username");
                            cityBean1.id = staff.optJSONObject(j).optString("id");
                            sublist.add(cityBean1);
                        }

                        options2Items.add(sublist);

                    }
                }

            }
        }
        catch (Exception e)
        {

        }
        hasInit = true;
    }

    public static void showAreaSelector(Context context, CompanyList companyList, final OnAreaSelecteListener listener)
    {
        initData(context, companyList);
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener()
        {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v)
            {
                // Returns early when no group had staff, so no index is looked up.
                if (options1Items.isEmpty())
                {
                    return;
                }
                if (listener != null)
                {
                    // The second index is the staff position within the chosen group; the third
                    // index is ignored for two levels.
                    listener.onAreaSelected(options2Items.get(options1).get(options2));
                }
            }
        }).setTitleText("区域选择").setContentTextSize(20).setDividerColor(Color.LTGRAY).setSelectOptions(0, 0, 0).setBgColor(Color.BLACK)
                .setTitleBgColor(Color.DKGRAY).setTitleColor(Color.LTGRAY).setCancelColor(Color.YELLOW).setSubmitColor(Color.YELLOW)
                .setTextColorCenter(Color.LTGRAY).isCenterLabel(false).setBackgroundId(0x66000000).build();

        pvOptions.setPicker(options1Items, options2Items);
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
