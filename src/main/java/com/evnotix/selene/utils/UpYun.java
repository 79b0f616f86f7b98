/*
 * Extends the storage client so that a system property can redirect its API domain; when the
 * property is unset, the parent's default domain stays.
 */
package com.evnotix.selene.utils;

/**
 * The UpYun storage client. Uploads go to the "selene.upyun.domain" setting when it is given,
 * else to UpYun's own API domain.
 */
public class UpYun extends main.java.com.UpYun {

	public UpYun(String bucketName, String userName, String password) {
		super(bucketName, userName, password);
		String domain = System.getProperty("selene.upyun.domain");
		if (domain != null) {
			setApiDomain(domain);
		}
	}
}
