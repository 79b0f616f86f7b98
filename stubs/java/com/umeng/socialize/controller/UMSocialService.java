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
 * Keeps the share's text and media. No network can take or confirm a share here, so every post
 * ends with NO_NETWORK.
 */
public class UMSocialService {
	/** The answer when the network behind a share can't be reached. */
	public static final int NO_NETWORK = 40002;
	private final String descriptor;
	private String shareContent;
	private UMediaObject shareMedia;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareMedia(UMediaObject shareMedia) {
		this.shareMedia = shareMedia;
	}

	public void postShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, NO_NETWORK, new SocializeEntity(descriptor));
			}
		});
	}
}
