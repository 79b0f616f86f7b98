/* Stand-in for the Umeng push SDK: push is a server that sends to devices and can't be had here. */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A push message: {"body":{"title","text","custom","builder_id"},"extra":{...}}.
 */
public class UMessage {
	public String title;
	public String text;
	public String custom;
	public int builder_id;
	public Map<String, String> extra = new HashMap<String, String>();

	public UMessage(JSONObject json) throws JSONException {
		JSONObject body = json.getJSONObject("body");
		title = body.optString("title", null);
		text = body.optString("text", null);
		custom = body.optString("custom", null);
		builder_id = body.optInt("builder_id");
		JSONObject extras = json.optJSONObject("extra");
		if (extras != null) {
			for (Iterator<String> keys = extras.keys(); keys.hasNext();) {
				String key = keys.next();
				extra.put(key, extras.getString(key));
			}
		}
	}
}
