/*
 * Reads an update-check reply, putting the numeric result into state and the url string into url;
 * missing keys give 0 and an empty string.
 */
package com.melberel.project.api;

import org.json.JSONObject;

public class UpdateInfo extends BaseBean {
	public int state;
	public String url;
	@Override
	public boolean parser(String content) {
		try{
			JSONObject jsonObject = new JSONObject(content);
			state = jsonObject.optInt("result");
			url = jsonObject.optString("url");
		}catch(Exception e){
		}
		return true;
	}

}
