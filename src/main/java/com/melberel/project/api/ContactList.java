/*
 * Parses a JSON array of contact objects into dataList, one Contact per element in array order;
 * the response must be a top-level array, not an object. Exceptions are swallowed and reported
 * only as a false result.
 */
package com.melberel.project.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactList extends BaseBean {

	public ArrayList<Contact> dataList = new ArrayList<ContactList.Contact>();

	@Override
	public boolean parser(String result) {
		try {
			JSONArray array = new JSONArray(result);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				// A non-object element throws here; contacts added before it remain in dataList.
				Contact item = Contact.parser(array.getJSONObject(i));
				dataList.add(item);
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public static class Contact implements Serializable
	{
		public String address;
		public String organization;
		public String duty;
		public String email;
		public String name;
		public String addressbookId;
		public String officephone;
		public String userId;
		public String cellphone;
		
		/**
		 * Every field is read with optString, so missing keys become empty strings and a non-null
		 * object never fails.
		 */
		public static Contact parser(JSONObject jsonObject) {
			Contact item = new Contact();
			item.address = jsonObject.optString("address");
			item.organization = jsonObject.optString("organization");
			item.duty = jsonObject.optString("duty");
			item.name = jsonObject.optString("name");
			item.cellphone = jsonObject.optString("cellphone");
			item.addressbookId = jsonObject.optString("addressbookId");
			item.officephone = jsonObject.optString("officephone");
			item.userId = jsonObject.optString("userId");
			item.email = jsonObject.optString("email");
			return item;
		}
	}
}
