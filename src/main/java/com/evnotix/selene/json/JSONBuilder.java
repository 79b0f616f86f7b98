/*
 * Base for the classes that turn a parsed JSONObject into a typed result; each subclass supplies
 * build.
 */
package com.evnotix.selene.json;

import org.json.JSONObject;

public abstract class JSONBuilder<T> {
	protected String root = "";

	public abstract T build(JSONObject json) throws Exception;

	public void setRoot(String root) {
		this.root = root;
	}

}
