/*
 * Builds one slideshow entry from a JSON object; exceptions are swallowed and the item is always
 * returned.
 */
package com.melberel.project.api;

import java.io.Serializable;

import org.json.JSONObject;

public class SlideShow implements Serializable {

	public String type;
	public String title;
	public String newsid;
	public String pic;

	public static SlideShow parserObject(JSONObject jsonObject) {
		SlideShow item = new SlideShow();
		try {
			item.type = jsonObject.optString("type");
			item.title = jsonObject.optString("title");
			item.pic = jsonObject.optString("pic");
			// getString throws when "newsid" is missing; because it runs last, the other three
			// fields are already set and newsid stays null.
			item.newsid = jsonObject.getString("newsid");
		} catch (Exception e) {
		}
		
		
		return item;
	}
}
