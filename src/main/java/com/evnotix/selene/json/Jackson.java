/*
 * Converts between Java objects and org.json types with a fresh Jackson ObjectMapper per call.
 * Objects are written to JSON text and wrapped in a JSONObject, and array elements are read back
 * one by one into a given class.
 */
package com.evnotix.selene.json;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class Jackson {
	public static JSONObject getJSONObject(Object obj) throws Exception {
		StringWriter writer = new StringWriter();
		ObjectMapper mapper = new ObjectMapper();
		mapper.writeValue(writer, obj);
		return new JSONObject(writer.toString());
	}

	public static <T> List<T> getList(JSONArray list, Class<T> elementClass)
			throws Exception {
		List<T> result = new ArrayList<T>();
		ObjectMapper mapper = new ObjectMapper();
		// Unknown properties are ignored, so JSON keys with no matching field on elementClass are
		// skipped instead of failing the read.
		mapper.getDeserializationConfig().set(
				DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		for (int i = 0; i < list.length(); i++) {
			// Each element is taken as text through getString and parsed separately. An empty
			// array gives an empty list.
			result.add(mapper.readValue(list.getString(i), elementClass));
		}
		return result;
	}
}
