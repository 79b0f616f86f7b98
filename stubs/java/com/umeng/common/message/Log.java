/* Stand-in for the Umeng push SDK: push is a server that sends to devices and can't be had here. */
package com.umeng.common.message;

public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
