/* Stand-in for the Umeng social SDK, a sign-in and sharing service that can't be had here. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {
	/**
	 * Both arguments ignored here.
	 */
	public UMImage(Context context, String url) {
	}
}
