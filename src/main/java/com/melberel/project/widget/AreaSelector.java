/*
 * Builds a three-level area picker from the bundled area.json asset and reports the chosen
 * third-level entry to a listener. initData fills three static, index-parallel lists once per
 * process, guarded by hasInit. options1Items holds the top level, options2Items[i] holds the
 * second level under options1Items[i], and options3Items[i][j] holds the third level under that
 * second-level entry. showAreaSelector loads the data on first use, hands all three lists to the
 * picker, and maps the selected indices back through the same lists.
 */
package com.melberel.project.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;
import com.melberel.project.api.CityBean;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaSelector
{
    /**
     * Top-level entries, in the order of the body "0" array; every picker this class shows reads
     * this same list.
     */
    private static ArrayList<CityBean> options1Items = new ArrayList<CityBean>();
    private static ArrayList<ArrayList<CityBean>> options2Items = new ArrayList<ArrayList<CityBean>>();
    /**
     * Third-level lists indexed [top][second], kept in the same shape as options2Items so the
     * picker's three indices address one bean.
     */
    private static ArrayList<ArrayList<ArrayList<CityBean>>> options3Items = new ArrayList<ArrayList<ArrayList<CityBean>>>();
    /**
     * Set at the end of initData whether or not parsing succeeded, so showAreaSelector does not
     * retry a failed load.
     */
    public static boolean hasInit = false;

    /**
     * Lists are only appended to here, never cleared, so calling this directly after a load
     * duplicates every entry; showAreaSelector avoids that through hasInit. Any exception is
     * caught, and the lists keep whatever was added before it.
     */
    public static void initData(Context context)
    {
        try (InputStream inputStream = context.getResources().getAssets().open("area.json"))
        {
            String json = readTextFromSDcard(inputStream);
            JSONObject jsonObject = new JSONObject(json);
            jsonObject = jsonObject.getJSONObject("body");

            // Top-level items come from the "0" array; every other key of body is an id whose
            // object maps child ids to names.
            JSONArray provinces = jsonObject.getJSONArray("0");
            int length = provinces.length();
            String key;
            for (int i = 0; i < length; i++)
            {
                JSONObject province = provinces.getJSONObject(i);
                CityBean cityBean = new CityBean();
                Iterator<?> iterator = province.keys();
                // Each key other than type becomes id and name; if several such keys exist, the
                // last one the iterator yields wins.
                while (iterator.hasNext())
                {
                    key = (String) iterator.next();
                    // type 字段单独记录，不作为 id/名称
                    if ("type".equals(key))
                    {
                        cityBean.type = province.optInt("type");
                        continue;
                    }
                    cityBean.id = key;
                    cityBean.name = province.optString(key);
                }
                options1Items.add(cityBean);
            }
            for (CityBean cityBean : options1Items)
            {
                ArrayList<CityBean> cityList = new ArrayList<>();
                ArrayList<ArrayList<CityBean>> dictList = new ArrayList<>();
                // Type 0 entries have no middle level in the data, so the entry is repeated as its
                // own single second-level item and body[id] supplies its third level directly.
                // Example: top {"p1":"A","type":0} with body "p1" {"c1":"X"} gives options2 [[A]]
                // and options3 [[[X]]].
                if (cityBean.type == 0)
                {
                    // 只有一个的先
                    CityBean cityBean1 = new CityBean();
                    cityBean1.name = cityBean.name;
                    cityBean1.id = cityBean.id;
                    cityList.add(cityBean1);
                    ArrayList<CityBean> sublist = new ArrayList<CityBean>();

                    JSONObject subjson = jsonObject.getJSONObject(cityBean1.id);
                    Iterator<?> iterator = subjson.keys();
                    while (iterator.hasNext())
                    {
                        key = (String) iterator.next();
                        CityBean cityBean2 = new CityBean();
                        cityBean2.id = key;
                        cityBean2.name = subjson.optString(key);
                        sublist.add(cityBean2);
                    }
                    dictList.add(sublist);
                }
                else
                {
                    // For other types, body[id] lists second-level id-to-name pairs, and each of
                    // those ids is looked up again in body for its third-level list, so dictList
                    // stays aligned with cityList.
                    JSONObject citylistjson = jsonObject.getJSONObject(cityBean.id);
                    Iterator<?> iterator = citylistjson.keys();
                    while (iterator.hasNext())
                    {
                        CityBean cityBean1 = new CityBean();
                        key = (String) iterator.next();
                        cityBean1.id = key;
                        cityBean1.name = citylistjson.optString(key);
                        cityList.add(cityBean1);

                        ArrayList<CityBean> sublist = new ArrayList<CityBean>();

                        JSONObject subjson = jsonObject.getJSONObject(cityBean1.id);
                        Iterator<?> iterator1 = subjson.keys();
                        while (iterator1.hasNext())
                        {
                            String key1 = (String) iterator1.next();
                            CityBean cityBean3 = new CityBean();
                            cityBean3.id = key1;
                            cityBean3.name = subjson.optString(key1);
                            sublist.add(cityBean3);
                        }
                        dictList.add(sublist);
                    }
                }
                // Both are added once per top-level entry so all three lists keep the same index.
                options2Items.add(cityList);
                options3Items.add(dictList);
            }
        }
        catch (Exception e)
        {

        }
        hasInit = true;
    }

    public static void showAreaSelector(Context context, final OnAreaSelecteListener listener)
    {
        if (!hasInit)
        {
            initData(context);
        }
        // The callback resolves the picker's three indices through options3Items and passes that
        // bean on.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener()
        {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v)
            {
                if (listener != null)
                {
                    listener.onAreaSelected(options3Items.get(options1).get(options2).get(options3));
                }
            }
        }).setTitleText("区域选择").setContentTextSize(20).setDividerColor(Color.LTGRAY).setSelectOptions(0, 0, 0).setBgColor(Color.BLACK)
                .setTitleBgColor(Color.DKGRAY).setTitleColor(Color.LTGRAY).setCancelColor(Color.YELLOW).setSubmitColor(Color.YELLOW)
                .setTextColorCenter(Color.LTGRAY).isCenterLabel(false).setBackgroundId(0x66000000).build();

        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }

    /**
     * Reads the whole stream with the platform default charset and appends a newline after each
     * line, including the last.
     */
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

    /**
     * Receives the third-level bean chosen in the picker.
     */
    public interface OnAreaSelecteListener
    {
        void onAreaSelected(CityBean area);
    }
}
