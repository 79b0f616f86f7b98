/*
 * Entry points for parsing server JSON text. parseClass maps it straight onto a bean. parseJson
 * and parseJsonArray first build a JSONObject and then hand it to ExtJsonFormBuilder or
 * ExtGridLoadBuilder.
 */
package com.evnotix.selene.json;

import com.evnotix.selene.model.ExtJsonForm;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class ParseJson {
	/**
	 * 将json格式的字符串解析成Bean对象
	 */
	public static <T> Object parseClass(String json, Class<T> value)
			throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// As in Jackson.getList, extra JSON keys are ignored rather than causing the mapping to
		// fail.
		mapper.getDeserializationConfig()
				.set(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
						false);
		return mapper.readValue(json, value);
	}

	/**
	 * 解析后台返回的json数据为ExtJsonForm对象
	 */
	public static ExtJsonForm parseJson(String json) throws Exception {
		ExtJsonFormBuilder builder = new ExtJsonFormBuilder();
		JSONObject jsonObject = new JSONObject(json);
		return builder.build(jsonObject);
	}

	/**
	 * 解析后台返回的json数组为ExtGridLoad对象
	 */
	public static <T> ExtGridLoad parseJsonArray(String json,
			Class<T> elementClass) throws Exception {
		ExtGridLoadBuilder builder = new ExtGridLoadBuilder(elementClass);
		JSONObject jsonObject = new JSONObject(json);
		return builder.build(jsonObject);
	}
}
