/*
 * Reads error and info from a JSON object, as CommonResult does; missing keys take defaults, and
 * only unparsable text returns false.
 */
package com.melberel.project.api;

import org.json.JSONObject;

public class Info extends BaseBean {

	public String info;

	@Override
	public boolean parser(String result) {
		boolean ret = true;
		try {
			JSONObject json = new JSONObject(result);
			error = json.optInt("error");
			info = json.optString("info");
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
}
