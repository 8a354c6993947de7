/*
 * Builds two lists from a JSON response, slideshow entries and news items, by handing each array
 * element to SlideShow.parserObject or News.parserObject and appending the result in array order.
 * The lists are created with the object and only grow, so a second call to parser appends to what
 * is already there. The inherited error field is never assigned here.
 */
package com.melberel.project.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel extends BaseBean implements Serializable {

    public ArrayList<SlideShow> slideShows = new ArrayList<SlideShow>();
    public ArrayList<News> newses = new ArrayList<News>();

    /**
     * Reads the slideshow entries and the news list from the "info" object.
     * The news list is taken from "newslist.content" or, if absent, from "content".
     */
    @Override
    public boolean parser(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // getJSONObject throws when "info" is missing or not an object, so control goes to the
            // catch and parser returns false with nothing added.
            JSONObject info = json.getJSONObject("info");
            JSONObject slideJson = info.optJSONObject("slideshow");
            // A missing slideshow object, or one without a content array, is skipped rather than
            // treated as a failure.
            if (slideJson != null) {
                JSONArray slideShowJsonList = slideJson.optJSONArray("content");
                if (slideShowJsonList != null) {
                    int length = slideShowJsonList.length();
                    for (int i = 0; i < length; i++) {
                        SlideShow item = SlideShow.parserObject(slideShowJsonList
                                .getJSONObject(i));
                        slideShows.add(item);
                    }
                }

            }

            JSONObject newJson = null;
            JSONArray newsJsonList = null;
            if (info.has("newslist")) {
                newJson = info.optJSONObject("newslist");
                newsJsonList = newJson.getJSONArray("content");
            } else if (info.has("content")) {
                newsJsonList = info.getJSONArray("content");
            }

            // When neither key exists the list is null, giving zero iterations, so a response with
            // no news still returns true.
            int length = newsJsonList == null ? 0 : newsJsonList.length();
            for (int i = 0; i < length; i++) {
                News item = News.parserObject(newsJsonList.getJSONObject(i));
                newses.add(item);
            }

        } catch (JSONException e) {
            // Items appended before a malformed element stay in the lists even though the result
            // is false.
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
