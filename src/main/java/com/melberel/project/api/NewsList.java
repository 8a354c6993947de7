/*
 * Parses a top-level JSON array into dataList, one NewsItem per element in array order. Items
 * added before a failing element stay in the list while parser returns false, and a second call
 * appends to the existing list.
 */
package com.melberel.project.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsList extends BaseBean implements Serializable {

    public List<NewsItem> dataList = new ArrayList<NewsItem>();

    @Override
    public boolean parser(String result) {
        boolean ret = true;
        try {
            // A response that is an object rather than an array throws here, leaving dataList
            // empty and returning false.
            JSONArray array = new JSONArray(result);
            int length = array.length();
            for (int i = 0; i < length; i++) {

                // getJSONObject throws for a non-object element, which ends the loop through the
                // catch.
                NewsItem item = NewsItem.parserObject(array.getJSONObject(i));
                dataList.add(item);
            }
        } catch (Exception err) {
            ret = false;
        }
        return ret;
    }

    /**
     * One article record whose string and integer fields are copied directly from its JSON object.
     */
    public static class NewsItem implements Serializable
    {
        public String channel;
        public int modelId;
        public String channelId;
        public String channelUrl;
        public String title;

        public String description;

        public String txt;
        public String releaseDate;
        public int newsId;
        public String titleImage;
        public String typeImg;
        public String author;
        public String txtDescribe;
        public String url;

        /**
         * Each field uses optString or optInt, so absent keys become empty strings or 0; newsId is
         * read from the "id" key.
         */
        public static NewsItem parserObject(JSONObject jsonObject) {
            NewsItem item = new NewsItem();
            item.channel = jsonObject.optString("channel");
            item.modelId = jsonObject.optInt("modelId");
            item.channelId = jsonObject.optString("channelId");
            item.channelUrl = jsonObject.optString("channelUrl");
            item.title = jsonObject.optString("title");
            item.description = jsonObject.optString("description");
            item.txt = jsonObject.optString("txt");
            item.releaseDate = jsonObject.optString("releaseDate");
            item.newsId = jsonObject.optInt("id");
            item.titleImage = jsonObject.optString("titleImage");
            item.typeImg = jsonObject.optString("typeImg");
            item.author = jsonObject.optString("author");
            item.txtDescribe = jsonObject.optString("txtDescribe");
            item.url = jsonObject.optString("url");
            return item;
        }
    }
}
