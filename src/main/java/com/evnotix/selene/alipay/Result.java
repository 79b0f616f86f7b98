/*
 * Extracts only the resultStatus value from the raw pay result. The value stays null when the text
 * is null or has no such key.
 */
package com.evnotix.selene.alipay;

/**
 * Reads Alipay's answer, "resultStatus={9000};memo={...};result={...}".
 */
public class Result {
	public String resultStatus;

	public Result(String rawResult) {
		String key = "resultStatus={";
		int start = rawResult == null ? -1 : rawResult.indexOf(key);
		if (start >= 0) {
			start += key.length();
			resultStatus = rawResult.substring(start, rawResult.indexOf("}", start));
		}
	}
}
