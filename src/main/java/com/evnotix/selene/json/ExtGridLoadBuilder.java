/*
 * Turns a JSON object with optional "totalCount" and "list" keys into an ExtGridLoad. Each list
 * element is mapped to elementClass through Jackson.getList.
 */
package com.evnotix.selene.json;

import org.json.JSONObject;

public class ExtGridLoadBuilder extends JSONBuilder<ExtGridLoad> {
	private Class<?> elementClass;

	public <T> ExtGridLoadBuilder(Class<T> elementClass) {
		super();
		this.elementClass = elementClass;
	}

	@Override
	public ExtGridLoad build(JSONObject json) throws Exception {
		ExtGridLoad result = new ExtGridLoad();
		// The total defaults to 0 rather than null, so {"list":[]} or {"totalCount":null} both
		// yield 0.
		result.setTotalCount(0l);
		if (json.has("totalCount") && !json.isNull("totalCount")) {
			result.setTotalCount(json.getLong("totalCount"));
		}
		if (json.has("list") && !json.isNull("list")) {
			result.setList(Jackson.getList(json.getJSONArray("list"),
					elementClass));
		}
		return result;
	}
}
