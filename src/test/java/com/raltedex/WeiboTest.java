/*
 * Robolectric tests of weibo sign-in and account binding: each test opens a screen, drives it with
 * clicks and typed text, then checks the next started activity, toasts and the user held by
 * Screens.app(). setUp runs Screens.backend() before every test, and some tests change
 * Backend.data rows before they open a screen. authorizeTencent plays the Tencent authorisation
 * page and passes its answer back to the calling screen. register fills in the binding form and
 * then clears the stored user, so the login step that follows starts logged out.
 */
package com.raltedex;

import static com.raltedex.AccountTest.screen;
import static com.raltedex.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.raltedex.activity.CopyOfMineActivity;
import com.raltedex.activity.HomeActivity;
import com.raltedex.activity.MineActivity;
import com.raltedex.activity.MineActivity2;
import com.raltedex.activity.MineInformationMore;
import com.raltedex.activity.RegisterActivity;
import com.raltedex.activity.SinaWeiboLoginActivity;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.server.Backend;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeiboTest {
	/**
	 * The tests expect user names of the form "weibo" + SINA_UID, which is the screen name the
	 * Sina Utility stub builds from a uid.
	 */
	static final String SINA_UID = "1000000001", OPENID = "tencent_standin_openid";

	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	/** Clicks the Tencent button id of screen and hands it what the authorisation page answers. */
	static void authorizeTencent(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns, so each click is checked against
		// exactly one started screen.
		Intent request = shadowOf(screen).getNextStartedActivity();
		assertEquals(OAuthV2AuthorizeWebView.class.getName(), screen(request));
		Activity web = Screens.open(request);
		// The same request intent is passed back so that Robolectric can match it to the
		// startActivityForResult call and deliver the web page's result code and data to the
		// caller's onActivityResult.
		shadowOf(screen).receiveResult(request, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
	}

	/** Registers a new user on the binding form that intent opens; answers its uid. */
	static int register(Intent intent, String email) throws Exception {
		assertEquals(RegisterActivity.class.getName(), screen(intent));
		RegisterActivity register = Screens.open(intent);
		type(register, R.id.register_user_email, email);
		type(register, R.id.register_user_password, "abcdef");
		type(register, R.id.register_user_password2, "abcdef");
		register.findViewById(R.id.register_btn).performClick();
		assertEquals(HomeActivity.class.getName(), screen(Screens.started(register)));
		// The uid has to be read before the reset below, because the reset sets the id to 0.
		int uid = Screens.app().getUser_id();
		// A zero id and empty fields leave the app with no user, so a later login has to set the
		// user again for its asserts to pass.
		Screens.app().setUserInfo(0, "", "", "", "", 0);
		return uid;
	}

	@Test
	public void sinaLoginOfANewAccountBindsItByRegisteringThenLogsIn() throws Exception {
		SinaWeiboLoginActivity sina = Screens.open(SinaWeiboLoginActivity.class);
		Intent bind = Screens.started(sina);
		Screens.waitForToast("请填写一些绑定信息");
		assertTrue(sina.isFinishing());
		assertEquals(SINA_UID, bind.getStringExtra("sina_id"));
		assertEquals("weibo" + SINA_UID, bind.getStringExtra("user_name"));
		// register checks that the binding intent targets RegisterActivity before it fills the
		// form in.
		int uid = register(bind, "weibo@cqcsdz.com");

		// The same Sina uid is now bound to the new account, so this second login goes straight to
		// HomeActivity instead of the binding form.
		sina = Screens.open(SinaWeiboLoginActivity.class);
		assertEquals(HomeActivity.class.getName(), screen(Screens.started(sina)));
		assertEquals("用户登陆成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(uid, Screens.app().getUser_id());
		assertEquals("weibo" + SINA_UID, Screens.app().getUser_name());
	}

	@Test
	public void sinaLoginOfADisabledAccountCloses() throws Exception {
		// User 2 gets the Sina id with is_effect 0, so this login finds an existing but disabled
		// account.
		Backend.data.find("users", "uid", 2).put("sina_id", SINA_UID).put("is_effect", 0);
		SinaWeiboLoginActivity sina = Screens.open(SinaWeiboLoginActivity.class);
		Screens.waitForToast("您的账号已经被禁用!");
		assertTrue(sina.isFinishing());
		// Closing without starting a screen, and a user id that stays 0, show that nobody was
		// logged in.
		assertNull(shadowOf(sina).getNextStartedActivity());
		assertEquals(0, Screens.app().getUser_id());
	}

	@Test
	public void tencentLoginOfANewAccountBindsItByRegisteringThenLogsIn() throws Exception {
		MineActivity mine = Screens.open(MineActivity.class);
		authorizeTencent(mine, R.id.tencent_login);
		Intent bind = Screens.started(mine);
		assertEquals(OPENID, bind.getStringExtra("tencent_id"));
		assertEquals(OPENID, bind.getStringExtra("openid"));
		int uid = register(bind, "qq@cqcsdz.com");

		// The second Tencent login comes from a different screen, which finishes itself instead of
		// starting HomeActivity.
		CopyOfMineActivity copy = Screens.open(CopyOfMineActivity.class);
		authorizeTencent(copy, R.id.tencent_login);
		Screens.waitForToast("用户登陆成功!");
		assertTrue(copy.isFinishing());
		assertEquals(uid, Screens.app().getUser_id());
	}

	@Test
	public void oldLoginScreenSinaLoginOfANewAccountAsksToRegister() throws Exception {
		CopyOfMineActivity copy = Screens.open(CopyOfMineActivity.class);
		copy.findViewById(R.id.sina_login).performClick();
		Intent bind = Screens.started(copy);
		assertEquals(RegisterActivity.class.getName(), screen(bind));
		assertEquals("USSina", bind.getStringExtra("login_type"));
		assertEquals(SINA_UID, bind.getStringExtra("sina_id"));
		assertEquals("weibo" + SINA_UID, bind.getStringExtra("user_name"));
		assertTrue(copy.isFinishing());
	}

	@Test
	public void accountsBoundInMyAccountLogInThatUser() throws Exception {
		Screens.login(1);
		MineInformationMore more = Screens.open(MineInformationMore.class);
		authorizeTencent(more, R.id.bind_tencent);
		Screens.waitForToast("绑定成功：已绑定腾讯微博");
		// Sina binding needs no web page, so a click alone is enough.
		more.findViewById(R.id.bind_sina).performClick();
		Screens.waitForToast("绑定成功：已绑定新浪微博");
		Screens.app().setUserInfo(0, "", "", "", "", 0);

		MineActivity2 mine = Screens.open(MineActivity2.class);
		authorizeTencent(mine, R.id.tencent_login);
		// The Sina stub throws when it is called on the main thread, so the login work runs
		// elsewhere; waitFor lets the test continue only after the screen closes.
		Screens.waitFor(mine::isFinishing);
		assertEquals(1, Screens.app().getUser_id());
		// The password is the one the backend holds for user 1, which shows the full stored record
		// was loaded, not only the id.
		assertEquals("123456", Screens.app().getUser_pwd());
		Screens.app().setUserInfo(0, "", "", "", "", 0);

		mine = Screens.open(MineActivity2.class);
		mine.findViewById(R.id.sina_login).performClick();
		Screens.waitFor(mine::isFinishing);
		assertEquals("张三", Screens.app().getUser_name());
	}

	@Test
	public void bindingAnAccountOfAnotherUserFails() throws Exception {
		// User 2 already holds OPENID, so binding it to user 1 must be refused.
		Backend.data.find("users", "uid", 2).put("tencent_id", OPENID);
		Screens.login(1);
		MineInformationMore more = Screens.open(MineInformationMore.class);
		authorizeTencent(more, R.id.bind_tencent);
		Screens.waitForToast("绑定失败：该微博账号已绑定其他用户");
	}
}
