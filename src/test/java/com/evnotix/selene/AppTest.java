/*
 * Base for tests that drive the app's service layer against a local server. The static server
 * field starts the server when the class loads, before any test builds the service, and points the
 * host settings at it through system properties. Helpers then produce unique phone numbers,
 * request maps, an uploaded picture, a logged-in user and released products.
 */
package com.evnotix.selene;

import android.app.Application;

import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.model.ProductDetailResponseInfo;
import com.evnotix.selene.model.UserResponeInfo;
import com.evnotix.selene.service.InterfaceService;
import com.evnotix.selene.service.impl.InterfaceServiceImpl;
import com.evnotix.selene.utils.PreferencesUtils;
import com.evnotix.selene.utils.UpYun;
import com.google.gson.Gson;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import localserver.LocalServer;

/**
 * Runs under Robolectric against the local server, which starts once, on a free port, before any
 * of the app's classes read the settings that point them at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static, so one server serves every test in the run; its initializer also sets the properties
	 * before any instance field is built.
	 */
	protected static final LocalServer server = startServer();
	/**
	 * Seeded from the clock, within 90000000 numbers above the base, so each run starts at a
	 * different number; incrementing keeps numbers unique within a run.
	 */
	private static final AtomicLong phones = new AtomicLong(13900000000L + System.nanoTime() % 90000000L);
	protected final Application app = RuntimeEnvironment.getApplication();
	protected final InterfaceService service = new InterfaceServiceImpl();

	private static LocalServer startServer() {
		try {
			// Port 0 lets the server pick a free port, which getPort reads back.
			LocalServer s = LocalServer.start(0);
			String hostPort = "127.0.0.1:" + s.getPort();
			System.setProperty("selene.host", "http://" + hostPort);
			System.setProperty("selene.weixin.api", "http://" + hostPort);
			// The storage domain carries no scheme, unlike the other three settings.
			System.setProperty("selene.upyun.domain", hostPort);
			System.setProperty("selene.web", "http://" + hostPort);
			return s;
		} catch (IOException e) {
			// A failure here fails class loading, so every test of a subclass fails.
			throw new IllegalStateException(e);
		}
	}

	protected static String newPhone() {
		return String.valueOf(phones.incrementAndGet());
	}

	/**
	 * Keys and values come in pairs: params("a", 1, "b", 2) gives {a=1, b=2}. A later duplicate
	 * key wins, an odd count throws on the last key, and a non-String key throws
	 * ClassCastException.
	 */
	protected static Map<String, Object> params(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** Uploads a picture to the storage as the app does (utils/UpYun); returns the URL the app keeps. */
	protected static String upload() throws IOException {
		File file = File.createTempFile("photo", ".png");
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(android.graphics.Color.BLUE);
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The object name is the next counter value in base 36, so it differs on every call.
		String path = "/202612/" + Long.toString(phones.incrementAndGet(), 36) + ".jpg";
		// A refused upload becomes an exception, so the test fails here and not later.
		if (!new UpYun("example-bucket", "UPYUN_OPERATOR", "UPYUN_PASSWORD").writeFile(path, file, true)) {
			throw new IOException("upload refused");
		}
		return "http://images.example" + path;
	}

	/** Releases a product as the logged-in user, through the app's service layer; returns its id. */
	protected long release(String name, int categoryId, double lat, double lon) throws Exception {
		// Defaults: an inventory of 5 and no photos.
		return release(name, categoryId, lat, lon, 5, new ArrayList<String>());
	}

	protected long release(String name, int categoryId, double lat, double lon, int inventory, List<String> photos)
			throws Exception {
		ExtJsonForm form = service.releaseProduct(app, params("name", name, "area", "西湖", "subhead", name + "的副标题",
				"categoryId", categoryId, "telephone", "13812345678", "lat", lat, "lon", lon, "address", "湖滨路1号",
				"experienceProjects", "骑行<br>划船", "tips", "带伞", "inventory", inventory, "price", 99.5,
				"photos", photos));
		// The new product's id is read from the form's data, parsed as a product detail.
		return new Gson().fromJson(form.getData(), ProductDetailResponseInfo.class).getProduct().getId();
	}

	/** Logs a new user in through the app's service layer, as the login screen does; returns the id. */
	protected long logIn(String phone) throws Exception {
		service.getVerificode(app, params("cellphone", phone));
		// The code is read from the server's record of what it sent to this phone, so
		// getVerificode must run first.
		ExtJsonForm form = service.login(app, params("loginName", phone, "verifyCode", server.sentCode(phone),
				"osType", "2", "deviceToken", "test"));
		long id = new Gson().fromJson(form.getData(), UserResponeInfo.class).getUser().getId();
		// Saves the login flag and user id to preferences, so later code in the test runs as this
		// user.
		PreferencesUtils.saveBooleanValues(app, "isLogin", true);
		PreferencesUtils.saveLongValues(app, "userId", id);
		return id;
	}
}
