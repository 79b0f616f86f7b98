/*
 * Maps the server's response envelope onto ExtJsonForm. It reads status, data, errors, msg and
 * code, and each key that is absent or JSON null is left at ExtJsonForm's default.
 */
package com.evnotix.selene.json;

import com.evnotix.selene.model.ExtJsonForm;

import org.json.JSONObject;

public class ExtJsonFormBuilder extends JSONBuilder<ExtJsonForm> {

	@Override
	public ExtJsonForm build(JSONObject json) throws Exception {
		ExtJsonForm result = new ExtJsonForm();
		if (json.has("status") && !json.isNull("status")) {
			result.setSuccess(json.getBoolean("status"));
		}
		if (json.has("data") && !json.isNull("data")) {
			// data is kept as text, and callers such as TitleFragment parse that text again into
			// their own model.
			result.setData(json.getString("data"));
		}
		if (json.has("errors") && !json.isNull("errors")) {
			result.setError(json.getString("errors"));
		}
		if (json.has("msg") && !json.isNull("msg")) {
			result.setMsg(json.getString("msg"));
		}
		if (json.has("code") && !json.isNull("code")) {
			result.setCode(json.getInt("code"));
		}
		return result;
	}
}
