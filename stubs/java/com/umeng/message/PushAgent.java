/* Stand-in for the Umeng push SDK: push is a server that sends to devices and can't be had here. */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

/**
 * Turns push on for the app and names the service that gets its messages. deliver hands a message
 * body to that service, as the push SDK does when a message arrives.
 */
public class PushAgent {
	private static PushAgent instance;
	private Context context;
	private boolean enabled;
	private Class<?> pushIntentServiceClass;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void enable() {
		// Only a flag here, while the real agent registers the device with Umeng's push servers.
		enabled = true;
	}

	public void onAppStart() {
	}

	public void setPushIntentServiceClass(Class<?> serviceClass) {
		pushIntentServiceClass = serviceClass;
	}

	/** @return false when push is off or no service is set */
	public boolean deliver(String body) {
		if (!enabled || pushIntentServiceClass == null) {
			return false;
		}
		context.startService(new Intent(context, pushIntentServiceClass).putExtra("body", body));
		return true;
	}
}
