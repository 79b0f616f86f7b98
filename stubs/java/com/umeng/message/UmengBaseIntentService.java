/* Stand-in for the Umeng push SDK: push is a server that sends to devices and can't be had here. */
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/** The app's push service: each delivered intent reaches onMessage. */
public abstract class UmengBaseIntentService extends IntentService {

	public UmengBaseIntentService() {
		super("UmengBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		onMessage(this, intent);
	}

	protected void onMessage(Context context, Intent intent) {
	}
}
