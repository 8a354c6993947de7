/*
 * Builds a news item from one JSON object, sizing the picture array from style and reshaping vote
 * entries. parserObject never throws: exceptions are printed and the partly filled item is
 * returned, so fields set before the failure keep their values and later ones keep their defaults.
 * Nested ChannelInfo and VoteInfo are read by their own static parsers.
 */
package com.melberel.project.api;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class News implements Serializable {
    public String url;
    public String type;
    public String tid;
    public String channelid;
    public String title;
    public String newsid;
    /**
     * 根据style确定有几个图片
     */
    public int style;
    /**
     * 图片集合
     */
    public String[] pics;
    public int fid;
    public int displayorder;
    public ChannelInfo channelInfo;
    public int comment = 1;
    public String formattime;
    public int isvideo;
    public String videoduration;
    public VoteInfo voteInfo;

    public static News parserObject(JSONObject jsonObject) {
        News item = new News();
        try {
            item.url = jsonObject.optString("url");
            item.type = jsonObject.optString("type");
            item.tid = jsonObject.optString("tid");
            // An empty or missing "tid" falls back to "topicid"; if both are absent the field is
            // an empty string.
            if (TextUtils.isEmpty(item.tid)) {
                item.tid = jsonObject.optString("topicid");
            }
            item.title = jsonObject.optString("title");
            item.newsid = jsonObject.optString("newsid");
            item.channelid = jsonObject.optString("channelid");
            item.style = jsonObject.optInt("style");
            // The slot count equals style, so style 3 gives three slots; a negative style throws
            // and ends parsing at this point.
            item.pics = new String[item.style];
            item.fid = jsonObject.optInt("fid");
            item.displayorder = jsonObject.optInt("displayorder");
            int piclengh = item.style;
            // Style 4 keeps four slots but copies only the first picture, so pics becomes for
            // example ["a", null, null, null].
            if (item.style == 4)
                piclengh = 1;
            // With no "pic" array the loop does not run and slots stay null; indexes past its end
            // give empty strings, so style 3 with one picture yields ["x", "", ""].
            for (int i = 0; i < piclengh && jsonObject.optJSONArray("pic") != null; i++) {
                item.pics[i] = jsonObject.optJSONArray("pic").optString(i);
            }
            // optInt yields 0 when "comments" is absent, so the initial value 1 survives only if
            // parsing stopped earlier.
            item.comment = jsonObject.optInt("comments");
            item.formattime = jsonObject.optString("formattime");
            item.isvideo = jsonObject.optInt("isvideo");
            item.videoduration = jsonObject.optString("videoduration");
            // A missing "channelinfo" passes null, which ChannelInfo.parserObject catches, leaving
            // its four fields as empty strings.
            item.channelInfo = ChannelInfo.parserObject(jsonObject
                    .optJSONObject("channelinfo"));

            // A vote entry is forced to one slot: the vote fields come from this same object, and
            // votename and bgimage replace the title and the pictures.
            if ("realvote".equals(item.type)) {
                item.style = 1;
                item.voteInfo = VoteInfo.paserObject(jsonObject);
                item.title = item.voteInfo.votename;
                item.pics = new String[1];
                item.pics[0] = item.voteInfo.bgimage;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Channel and parent channel of a news item ("channelinfo").
     */
    public static class ChannelInfo implements Serializable {
        public String cid = "";
        public String cname = "";
        public String pid = "";
        public String pname = "";

        /**
         * The empty-string defaults stay in place when the object is null, because the first
         * optString throws and is caught before any field is set.
         */
        public static ChannelInfo parserObject(JSONObject jsonObject) {
            ChannelInfo item = new ChannelInfo();
            try {
                item.cid = jsonObject.optString("cid");
                item.cname = jsonObject.optString("cname");
                item.pid = jsonObject.optString("pid");
                item.pname = jsonObject.optString("pname");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }
    }

    public static class VoteInfo implements Serializable {
        public String voteid;
        public String votename;
        public String description;
        public String bgimage;
        public String validperiod;
        public int userlimit;
        public int useritems;
        public int isvalid;
        public String memo;
        public String top1image;
        public String top2image;
        public String itemimage;

        /**
         * Reads vote fields with optString and optInt, so missing keys give empty strings or 0;
         * the empty catch returns whatever was set.
         */
        public static VoteInfo paserObject(JSONObject jsonObject) {
            VoteInfo item = new VoteInfo();
            try {
                item.voteid = jsonObject.optString("voteid");
                item.votename = jsonObject.optString("votename");
                item.description = jsonObject.optString("description");
                item.bgimage = jsonObject.optString("bgimage");
                item.validperiod = jsonObject.optString("validperiod");
                item.userlimit = jsonObject.optInt("userlimit");
                item.useritems = jsonObject.optInt("useritems");
                item.isvalid = jsonObject.optInt("isvalid");
                item.memo = jsonObject.optString("memo");
                item.top1image = jsonObject.optString("top1image");
                item.top2image = jsonObject.optString("top2image");
                item.itemimage = jsonObject.optString("itemimage");
            } catch (Exception e) {
            }
            return item;
        }
    }
}
