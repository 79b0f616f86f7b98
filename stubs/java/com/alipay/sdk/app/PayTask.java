/* Stand-in for the Alipay SDK, a billing service that can't be had here. */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Answers every payment as cancelled by the user, so it stays unpaid, unless a test calls
 * setPaid(true).
 */
public class PayTask {
	private static boolean paid;

	public PayTask(Activity activity) {
	}

	/** Whether the next payment goes through. Only tests set it. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * No payment screen is shown here; the Alipay SDK blocks until the user answers.
	 */
	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
