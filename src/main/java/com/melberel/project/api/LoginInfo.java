/*
 * Reads error from the top level and the user fields from the nested "info" object.
 */
package com.melberel.project.api;

import org.json.JSONObject;

public class LoginInfo extends BaseBean {

	public int uid;
	public String username;
	public String token;
	public String avatar;
	public String info;
	public String votetoken;
	@Override
	public boolean parser(String result) {
		try {
			JSONObject json = new JSONObject(result);
			error = json.optInt("error");
			// If "info" is absent or not an object, infos is null, the next line throws, and
			// parser returns false with error already set.
			JSONObject infos = json.optJSONObject("info");
			uid = infos.optInt("uid");
			username = infos.optString("username");
			token = infos.optString("token");
			avatar = infos.optString("avatar");
			info = infos.optString("info");
			votetoken = infos.optString("votetoken");
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
