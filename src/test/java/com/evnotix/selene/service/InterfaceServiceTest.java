package com.evnotix.selene.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evnotix.selene.AppTest;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.model.User;
import com.evnotix.selene.model.UserResponeInfo;
import com.google.gson.Gson;

import org.junit.Test;

public class InterfaceServiceTest extends AppTest {

	@Test
	public void logsInByPhoneCodeAndKeepsTheSessionCookie() throws Exception {
		String phone = newPhone();
		assertTrue(service.getVerificode(app, params("cellphone", phone)).isSuccess());
		ExtJsonForm login = service.login(app, params("loginName", phone, "verifyCode", server.sentCode(phone),
				"osType", "2", "deviceToken", "device-1"));
		assertTrue(login.isSuccess());
		User user = new Gson().fromJson(login.getData(), UserResponeInfo.class).getUser();
		assertEquals(phone, user.getCellphone());

		ExtJsonForm self = service.getUserInfo(app, null);
		assertEquals(200, self.getCode());
		assertEquals(user.getId(), new Gson().fromJson(self.getData(), UserResponeInfo.class).getUser().getId());
	}

	@Test
	public void withoutASessionAPrivateCallAnswersCode700() throws Exception {
		ExtJsonForm self = service.getUserInfo(app, null);
		assertFalse(self.isSuccess());
		assertEquals(700, self.getCode());
	}
}
