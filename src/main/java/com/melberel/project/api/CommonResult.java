/*
 * Reads top-level error and info from a JSON object; absent keys give 0 and an empty string, and
 * only unparsable text returns false.
 */
package com.melberel.project.api;

import org.json.JSONObject;

public class CommonResult extends BaseBean {

    public String info;

    @Override
    public boolean parser(String result) {
        try {
            JSONObject json = new JSONObject(result);
            error = json.optInt("error");
            info = json.optString("info");
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
