/*
 * Parses an upload reply: status and message are always copied, and the body's id and uploadPath
 * are copied into pid and uploadPath only when message is "success".
 */
package com.melberel.project.api;

import org.json.JSONObject;

public class UploadResult extends BaseBean {
	public String pid = "";
	public String status = "";
	public String message = "";
	public String uploadPath = "";
	@Override
	public boolean parser(String content) {
		boolean ret = true;
		try{
			JSONObject jsonObject = new JSONObject(content);
			this.status = jsonObject.optString("status");
			this.message = jsonObject.optString("message");
			
			if ("success".equals(this.message)) {
				// getJSONObject throws when body is missing, so such a success reply returns false
				// while status and message stay set.
				JSONObject body = jsonObject.getJSONObject("body");
				this.pid = body.optString("id");
				this.uploadPath = body.optString("uploadPath");
			}
		}catch(Exception e){
			ret = false;
		}
		return ret;
	}

}
