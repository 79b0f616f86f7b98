/* Stand-in for the Umeng feedback SDK, a service that can't be had here. */
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	/** The feedback service can't be reached here: says so instead of opening its screen. */
	public void startFeedbackActivity() {
		Toast.makeText(context, "反馈服务暂不可用", Toast.LENGTH_SHORT).show();
	}
}
