/* Stand-in for the Umeng social SDK, a sign-in and sharing service that can't be had here. */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

/**
 * Takes the share's text and media. No network can take or confirm a share here, so every post
 * ends with NO_NETWORK.
 */
public class UMSocialService {
	/** The answer when the network behind a share can't be reached. */
	public static final int NO_NETWORK = 40002;

	/**
	 * Dropped here, as is the media, while the real service sends them with the share.
	 */
	public void setShareContent(String shareContent) {
	}

	public void setShareMedia(UMediaObject shareMedia) {
	}

	public void postShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, NO_NETWORK, new SocializeEntity());
			}
		});
	}
}
