/*
 * Keeps the raw response text when the message flag reads "success" or "true"; Company.parser maps
 * a single department object to its id, sort order and name.
 */
package com.melberel.project.app;

import com.melberel.project.api.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class CompanyList extends BaseBean implements Serializable {

	public ArrayList<Company> dataList = new ArrayList<Company>();
	/**
	 * Holds the whole content string, not just its body; stays null when the flag is anything else
	 * or the text fails to parse.
	 */
	public String json;
	@Override
	public boolean parser(String content) {
		boolean ret = true;
		try {
			JSONObject jsonObject = new JSONObject(content);
			if ("success".equals(jsonObject.optString("message")) || "true".equals(jsonObject.optString("message"))) {
				this.json = content;
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
	public static class Company implements Serializable{
		public int departId;
		public int departSort;
		public String departName;
		/**
		 * Missing keys give 0 or an empty string through the opt getters.
		 */
		public static Company parser(JSONObject jsonObject) {
			Company company = new Company();
			company.departId  = jsonObject.optInt("departId");
			company.departSort = jsonObject.optInt("departSort");
			company.departName = jsonObject.optString("departName");
			return company;
		}
		
	}

}
