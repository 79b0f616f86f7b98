/*
 * Stand-in for the Android device that hosts the app: under Robolectric it starts the launcher
 * activity named in the manifest and then does only the host's part, starting each activity that
 * the app asks for, closing those it finishes and printing each screen and toast. Run it with
 * "mvn test -Dtest=AppHost" (see the README); -Dselene.seconds sets how long it runs.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

	@Test
	public void run() throws Exception {
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("selene.seconds", 15);
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		while (System.currentTimeMillis() < end && !stack.isEmpty()) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				start(next);
			}
			closeFinished();
			CharSequence toast = ShadowToast.getTextOfLatestToast();
			if (toast != null) {
				System.out.println("[toast] " + toast);
				ShadowToast.reset();
			}
			Thread.sleep(50);
		}
		System.out.println("[host] stopped");
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws ClassNotFoundException {
		// The top activity is paused and stopped before the new one is built; on a device it stops
		// only after the new one is shown.
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		// Launch flags and launch modes are ignored here: each intent adds a new activity on top,
		// where Android may reuse or clear activities already running.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		stack.add(controller);
		show(controller.get());
	}

	private void closeFinished() {
		boolean closed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				stack.remove(i).pause().stop().destroy();
				closed = true;
			}
		}
		if (closed && !stack.isEmpty()) {
			ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
			top.restart().resume();
			show(top.get());
		}
	}

	private void show(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("[screen] " + activity.getClass().getSimpleName() + " " + texts);
	}

	private void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
