/*
 * Runs the account screens under Robolectric: phone-code login, QQ and Weixin login, the agreement
 * page, profile editing and logout, settings, the logged-in-elsewhere dialog, and push message
 * handling. Each test builds its activities with setup(), clicks real views, and waits with
 * Ui.waitFor for the asynchronous replies. It then checks three things: the toast text, the next
 * intent the activity started, and what login stored in PreferencesUtils. The service, server, app
 * and helpers such as newPhone and logIn come from AppTest and are shared across tests. The self()
 * helper compares that local state with the user the service reports.
 */
package com.evnotix.selene.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.evnotix.selene.AppTest;
import com.evnotix.selene.Contents;
import com.evnotix.selene.DeviceMedia;
import com.evnotix.selene.R;
import com.evnotix.selene.Ui;
import com.evnotix.selene.model.User;
import com.evnotix.selene.model.UserResponeInfo;
import com.evnotix.selene.service.umeng.MyPushIntentService;
import com.evnotix.selene.utils.PreferencesUtils;
import com.evnotix.selene.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccountTest extends AppTest {

	/**
	 * Runs after every test and clears the accounts set on Tencent and WXAPIFactory, so a test
	 * that sets one cannot make a later QQ or Weixin login succeed when that test expects a
	 * cancel.
	 */
	@After
	public void signOutOfTheStandIns() {
		Tencent.setAccount(null);
		WXAPIFactory.setAccount(null);
	}

	/**
	 * Passes only when an intent was started and its component class name equals the given type's
	 * name; a null intent fails before getComponent is read.
	 */
	private static void assertStarted(Class<?> type, Intent intent) {
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	/**
	 * Reads the signed-in user as the service sees it: the data string from getUserInfo is parsed
	 * by Gson into UserResponeInfo and unwrapped to its User, so tests can compare server state
	 * with what the screens saved.
	 */
	private User self() throws Exception {
		return new Gson().fromJson(service.getUserInfo(app, null).getData(), UserResponeInfo.class).getUser();
	}

	@Test
	public void phoneLoginSendsACodeCountsDownAndLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String phone = newPhone();
		((EditText) login.findViewById(R.id.login_loginName)).setText(phone);
		// Asking for a code must give the sent toast and turn the button into a countdown whose
		// label starts with the resend text; while it counts down the button is not clickable, so
		// a second request cannot be fired.
		login.findViewById(R.id.login_getCode).performClick();
		Ui.waitFor(() -> "验证码已发送".equals(Ui.toast()));
		Ui.waitFor(() -> Ui.text(login, R.id.login_getCode).startsWith("重新发送  "));
		assertFalse(login.findViewById(R.id.login_getCode).isClickable());

		((EditText) login.findViewById(R.id.login_verifyCode)).setText(server.sentCode(phone));
		// With the code server.sentCode gives for this phone typed in, login finishes the screen,
		// starts MainActivity, and stores the login flag, the phone under both Cellphone and
		// loginName, and the server's user id.
		login.findViewById(R.id.login_login).performClick();
		Ui.waitFor(() -> login.isFinishing());
		assertEquals("登录成功", Ui.toast());
		assertStarted(MainActivity.class, shadowOf(login).getNextStartedActivity());
		assertTrue(PreferencesUtils.getBooleanValues(app, "isLogin"));
		assertEquals(phone, PreferencesUtils.getStringValues(app, "Cellphone"));
		assertEquals(phone, PreferencesUtils.getStringValues(app, "loginName"));
		assertEquals(self().getId(), PreferencesUtils.getLongValues(app, "userId"));
	}

	@Test
	public void loginNeedsAPhoneAndACodeAndRefusesAWrongCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An empty form is refused before any request is made: first the username error, then,
		// with only a phone filled in, the password error for the missing code.
		login.findViewById(R.id.login_login).performClick();
		assertEquals(app.getString(R.string.inpunt_username_err), Ui.toast());
		String phone = newPhone();
		((EditText) login.findViewById(R.id.login_loginName)).setText(phone);
		login.findViewById(R.id.login_login).performClick();
		assertEquals(app.getString(R.string.inpunt_password_err), Ui.toast());

		// A real code is requested first so the phone has one. The typed code is then chosen to
		// differ from it: if the sent code is 000000 the field gets 111111, otherwise 000000, so
		// this attempt is always wrong.
		service.getVerificode(app, params("cellphone", phone));
		((EditText) login.findViewById(R.id.login_verifyCode)).setText("000000".equals(server.sentCode(phone)) ? "111111" : "000000");
		login.findViewById(R.id.login_login).performClick();
		// A wrong or expired code leaves the screen open and isLogin false.
		Ui.waitFor(() -> "验证码错误或已过期".equals(Ui.toast()));
		assertFalse(login.isFinishing());
		assertFalse(PreferencesUtils.getBooleanValues(app, "isLogin"));
	}

	@Test
	public void qqLoginSignsInTheQqAccountOrReportsACancel() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With no account on Tencent the QQ button only reports a cancel. Once an account is set,
		// the same button completes login, and the service records openType 2 for the new user.
		login.findViewById(R.id.login_qqLogin).performClick();
		assertEquals("qq登录取消", Ui.toast());

		Tencent.setAccount("qq-" + newPhone());
		login.findViewById(R.id.login_qqLogin).performClick();
		Ui.waitFor(() -> login.isFinishing());
		assertEquals("登录成功", Ui.toast());
		assertEquals(2, self().getOpenType());
		assertTrue(PreferencesUtils.getBooleanValues(app, "isLogin"));
	}

	@Test
	public void weixinLoginTradesWeixinsCodeForATokenAndLogsIn() throws Exception {
		// The controller is kept so the Weixin reply can later be delivered to this same
		// LoginActivity instance through newIntent.
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		String openId = "wx-" + newPhone();
		WXAPIFactory.setAccount(openId);
		login.findViewById(R.id.login_weixinLogin).performClick();
		// The button hands off to WXEntryActivity. Building that activity from the started intent
		// plays out the SDK's answer: with an account set, it sends LoginActivity an intent with
		// openType 1 and finishes itself.
		Intent answer = Ui.waitFor(() -> shadowOf(login).getNextStartedActivity());
		assertStarted(WXEntryActivity.class, answer);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		Intent back = shadowOf(entry).getNextStartedActivity();
		assertStarted(LoginActivity.class, back);
		assertEquals(1, back.getIntExtra("openType", 0));
		assertTrue(entry.isFinishing());

		// Delivering the reply as a new intent completes the login, and the saved user carries the
		// openId given to WXAPIFactory and openType 1.
		controller.newIntent(back);
		Ui.waitFor(() -> login.isFinishing());
		assertEquals("登录成功", Ui.toast());
		User user = self();
		assertEquals(openId, user.getOpenId());
		assertEquals(1, user.getOpenType());
	}

	@Test
	public void weixinLoginThatTheUserCancelsStaysOnTheLoginScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_weixinLogin).performClick();
		Intent answer = Ui.waitFor(() -> shadowOf(login).getNextStartedActivity());
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		// With no account set the entry activity starts nothing, so the login screen gets no reply
		// and stays open.
		assertNull(shadowOf(entry).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void agreementTextOpensTheAgreementPage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_agreement).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertStarted(AgreementActivity.class, intent);
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
		assertEquals("趣玩吧用户协议", Ui.text(agreement, R.id.tv_title));
		WebView web = (WebView) agreement.findViewById(R.id.agreement_webView);
		// The agreement WebView must have file access turned off. Its loaded URL is the selene.web
		// system property plus /agreement.html, and fetching that URL proves the page is actually
		// served with its heading.
		assertFalse(web.getSettings().getAllowFileAccess());
		String page = shadowOf(web).getLastLoadedUrl();
		assertEquals(System.getProperty("selene.web") + "/agreement.html", page);
		assertTrue(new String(new java.net.URL(page).openStream().readAllBytes(), "UTF-8").contains("<h1>用户协议</h1>"));
	}

	@Test
	public void profileShowsTheUserAndSavesANewNameGenderAndAvatar() throws Exception {
		String phone = newPhone();
		logIn(phone);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		EditText name = (EditText) info.findViewById(R.id.userInfo_nickName);
		// The nickname arrives from an asynchronous profile request, so the test waits for it
		// before reading other fields.
		Ui.waitFor(() -> name.getText().length() > 0);
		EditText phoneField = (EditText) info.findViewById(R.id.userInfo_phone);
		// The phone number is shown split into three, four and the remaining digits, e.g.
		// 13812345678 becomes 138-1234-5678, and the field cannot be edited.
		assertEquals(phone.substring(0, 3) + "-" + phone.substring(3, 7) + "-" + phone.substring(7), phoneField.getText().toString());
		assertFalse(phoneField.isEnabled());

		info.findViewById(R.id.userInfo_photo).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.userInfo_bottomLayout).getVisibility());
		// DeviceMedia.install runs before the camera is chosen. The picture is then written to the
		// path in the camera intent's EXTRA_OUTPUT, so the RESULT_OK that follows has a file to
		// crop.
		DeviceMedia.install();
		info.findViewById(R.id.userInfo_takePhoto).performClick();
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		DeviceMedia.writePicture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(info).receiveResult(camera, android.app.Activity.RESULT_OK, null);
		// A successful camera result leads straight to a crop request, and the crop's RESULT_OK is
		// what sets the avatar that is uploaded on save.
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(info).receiveResult(crop, android.app.Activity.RESULT_OK, null);
		// another photo whose camera is cancelled starts no crop and keeps the cropped one
		info.findViewById(R.id.userInfo_photo).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.userInfo_bottomLayout).getVisibility());
		info.findViewById(R.id.userInfo_takePhoto).performClick();
		Intent cancelled = shadowOf(info).getNextStartedActivityForResult().intent;
		shadowOf(info).receiveResult(cancelled, android.app.Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(info).getNextStartedActivityForResult());

		name.setText("新昵称");
		((RadioGroup) info.findViewById(R.id.userInfo_sexGroup)).check(R.id.userInfo_sex_female);
		// Saving sends the name, the female choice (read back as gender 2) and the cropped avatar.
		// The avatar URL is on a loopback address and returns non-empty bytes, and the new name is
		// copied into the userName preference.
		info.findViewById(R.id.tv_right_no_bg).performClick();
		Ui.waitFor(() -> info.isFinishing());
		assertEquals("资料修改成功", Ui.toast());
		User user = self();
		assertEquals("新昵称", user.getName());
		assertEquals(2, user.getGender());
		assertTrue(user.getAvatar(), user.getAvatar().startsWith("http://127.0.0.1:"));
		assertTrue(new java.net.URL(user.getAvatar()).openStream().readAllBytes().length > 0);
		assertEquals("新昵称", PreferencesUtils.getStringValues(app, "userName"));
	}

	@Test
	public void profileLogOutEndsTheSession() throws Exception {
		logIn(newPhone());
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// Logging out from the profile finishes it, returns to MainActivity, clears isLogin and
		// ends the session on the service side, so getUserInfo then answers 700.
		info.findViewById(R.id.userInfo_logout).performClick();
		Ui.waitFor(() -> info.isFinishing());
		assertStarted(MainActivity.class, shadowOf(info).getNextStartedActivity());
		assertFalse(PreferencesUtils.getBooleanValues(app, "isLogin"));
		assertEquals(700, service.getUserInfo(app, null).getCode());
	}

	@Test
	public void settingsDialTheHotlineClearTheCacheShowTheVersionAndLogOut() throws Exception {
		logIn(newPhone());
		// A 4096-byte file in the cache dir makes the cache size non-zero. The size label must
		// then match digits, a dot, one digit and K or M, such as 4.0K.
		File cached = new File(app.getCacheDir(), "cached.bin");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[4096]);
		out.close();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("v1.0", Ui.text(setting, R.id.setting_version));
		assertTrue(Ui.text(setting, R.id.setting_fileSize).matches("\\d+\\.\\d[KM]"));

		// ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
		setting.findViewById(R.id.setting_phone).performClick();
		Intent dial = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());

		// Clearing the cache deletes the file created above and shows the cleared toast
		// synchronously, with no wait needed.
		setting.findViewById(R.id.setting_clean).performClick();
		assertEquals("缓存已清空", Ui.toast());
		assertFalse(cached.exists());

		setting.findViewById(R.id.setting_feedBack).performClick();
		assertEquals("反馈服务暂不可用", Ui.toast());

		// The settings logout has the same effect as the profile one: the screen finishes, isLogin
		// is false and getUserInfo answers 700.
		setting.findViewById(R.id.setting_logout).performClick();
		Ui.waitFor(() -> setting.isFinishing());
		assertFalse(PreferencesUtils.getBooleanValues(app, "isLogin"));
		assertEquals(700, service.getUserInfo(app, null).getCode());
	}

	@Test
	public void aLostSessionOpensTheLoginScreen() {
		// This test never calls logIn, so the profile screen finds no session and starts
		// LoginActivity on its own.
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertStarted(LoginActivity.class, Ui.waitFor(() -> shadowOf(info).getNextStartedActivity()));
	}

	@Test
	public void loggedInElsewhereAsksToLogInAgainOrExit() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The ACTION_LOGINOTHER broadcast makes the open screen show the expired-login dialog. Its
		// negative button starts LoginActivity with FLAG_ACTIVITY_NEW_TASK set.
		app.sendBroadcast(new Intent(Contents.ACTION_LOGINOTHER));
		Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的登录信息已过期，是否重新登录?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent login = Ui.waitFor(() -> shadowOf(setting).getNextStartedActivity());
		assertStarted(LoginActivity.class, login);
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// The dialog record is reset so the next wait sees only the dialog raised by the second
		// broadcast. The positive button on that dialog finishes the settings screen.
		ShadowAlertDialog.reset();
		app.sendBroadcast(new Intent(Contents.ACTION_LOGINOTHER));
		Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitFor(() -> setting.isFinishing());
	}

	/**
	 * Feeds the push agent a JSON message whose body has a fixed title and text and the given
	 * custom value, and returns the service intent that delivery started.
	 */
	private Intent pushed(String custom) {
		PushAgent.getInstance(app).deliver("{\"body\":{\"title\":\"新订单\",\"text\":\"有人预定了\",\"custom\":\"" + custom + "\"}}");
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void pushMessagesBroadcastInFrontAndNotifyInTheBackground() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The first delivery shows the agent hands messages to MyPushIntentService. Each intent is
		// then run by hand with handleIntent, because a started service is only recorded, not run.
		Intent message = pushed("1");
		assertEquals(MyPushIntentService.class.getName(), message.getComponent().getClassName());

		// A task list whose top activity is MainActivity makes the app count as in front, so the
		// messages are broadcast instead of notified.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		List<String> broadcasts = new ArrayList<String>();
		// The custom values 1 and 99 are handled in turn. Together they must yield both the
		// refresh and the logged-in-elsewhere broadcasts, whichever order they were sent in.
		Robolectric.buildIntentService(MyPushIntentService.class, message).create().handleIntent();
		Robolectric.buildIntentService(MyPushIntentService.class, pushed("99")).create().handleIntent();
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			broadcasts.add(sent.getAction());
		}
		assertTrue(broadcasts.contains(Contents.ACTION_REFRESH));
		assertTrue(broadcasts.contains(Contents.ACTION_LOGINOTHER));

		// An empty task list puts the app in the background. The next message becomes a
		// notification, and it is the only notification, so the foreground messages posted none.
		// Its content intent opens MainActivity.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		Robolectric.buildIntentService(MyPushIntentService.class, pushed("2")).create().handleIntent();
		List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, notifications.size());
		assertEquals("新订单", shadowOf(notifications.get(0)).getContentTitle().toString());
		assertStarted(MainActivity.class, shadowOf(notifications.get(0).contentIntent).getSavedIntent());
	}
}
