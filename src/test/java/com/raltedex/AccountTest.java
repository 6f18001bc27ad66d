package com.raltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltedex.activity.CopyOfMineActivity;
import com.raltedex.activity.EditAccountActivity;
import com.raltedex.activity.HomeActivity;
import com.raltedex.activity.MineActivity;
import com.raltedex.activity.MineActivity2;
import com.raltedex.activity.MineInformationActivity;
import com.raltedex.activity.MineInformationMore;
import com.raltedex.activity.MineMessageActivity;
import com.raltedex.activity.ModifyAvatar;
import com.raltedex.activity.ModifyPassword;
import com.raltedex.activity.RegisterActivity;
import com.raltedex.activity.SettingsActivity;
import com.raltedex.activity.SwitchAccountActivity;
import com.raltedex.activity.UpdateAccountActivity;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.server.Backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view id and answers the message of the alert that it shows. */
	static String alert(Activity a, int id) {
		a.findViewById(id).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.dismiss();
		return message;
	}

	static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void moreTabLoginChecksFieldsAndPasswordThenOpensMyAccount() throws Exception {
		MineActivity mine = Screens.open(MineActivity.class);
		assertEquals("用户邮箱不能为空", alert(mine, R.id.mine_upd_btn));
		type(mine, R.id.mine_user_email, "zhang@cqcsdz.com");
		assertEquals("密码不能为空", alert(mine, R.id.mine_upd_btn));
		type(mine, R.id.mine_user_password, "000000");
		mine.findViewById(R.id.mine_upd_btn).performClick();
		Screens.waitForToast("用户名或密码错误");
		assertEquals(0, Screens.app().getUser_id());
		type(mine, R.id.mine_user_password, "123456");
		mine.findViewById(R.id.mine_upd_btn).performClick();
		assertEquals(MineInformationActivity.class.getName(), screen(Screens.started(mine)));
		assertTrue(mine.isFinishing());
		assertEquals("张三", Screens.app().getUser_name());
		assertEquals("zhang@cqcsdz.com", Screens.app().getUser_email());
		assertEquals("123456", Screens.app().getUser_pwd());
	}

	@Test
	public void loginForAJobGoesBackToTheCaller() throws Exception {
		MineActivity2 mine = Screens.open(MineActivity2.class);
		type(mine, R.id.mine_user_email, "李四");
		type(mine, R.id.mine_user_password, "654321");
		mine.findViewById(R.id.mine_upd_btn).performClick();
		Screens.waitFor(mine::isFinishing);
		assertEquals(2, Screens.app().getUser_id());
		assertEquals("li@cqcsdz.com", Screens.app().getUser_email());
		assertEquals(null, shadowOf(mine).getNextStartedActivity());
	}

	@Test
	public void oldLoginScreenOpensMyAccount() throws Exception {
		CopyOfMineActivity mine = Screens.open(CopyOfMineActivity.class);
		type(mine, R.id.mine_user_email, "zhang@cqcsdz.com");
		type(mine, R.id.mine_user_password, "000000");
		mine.findViewById(R.id.mine_upd_btn).performClick();
		Screens.waitForToast("用户名或密码错误");
		type(mine, R.id.mine_user_password, "123456");
		mine.findViewById(R.id.mine_upd_btn).performClick();
		assertEquals(MineInformationActivity.class.getName(), screen(Screens.started(mine)));
		assertEquals(1, Screens.app().getUser_id());
	}

	@Test
	public void registerChecksItsFields() throws Exception {
		RegisterActivity register = Screens.open(Screens.started(clicked(Screens.open(MineActivity.class), R.id.register)));
		assertEquals("用户邮箱不能为空", alert(register, R.id.register_btn));
		type(register, R.id.register_user_email, "zhang@cqcsdz.com");
		assertEquals("密码不能为空", alert(register, R.id.register_btn));
		type(register, R.id.register_user_password, "abcdef");
		assertEquals("再次输入密码不能为空", alert(register, R.id.register_btn));
		type(register, R.id.register_user_password2, "abcdeg");
		assertEquals("昵称不能为空", alert(register, R.id.register_btn));
		type(register, R.id.register_user_name, "赵六");
		assertEquals("2次密码输入不一致", alert(register, R.id.register_btn));
		type(register, R.id.register_user_password2, "abcdef");
		register.findViewById(R.id.register_btn).performClick();
		Screens.waitForToast("该邮箱已被注册");
		assertEquals(0, Screens.app().getUser_id());
	}

	static <T extends Activity> T clicked(T a, int id) {
		a.findViewById(id).performClick();
		return a;
	}

	@Test
	public void newUserIsLoggedInAndCanLogInAgain() throws Exception {
		RegisterActivity register = Screens.open(RegisterActivity.class);
		type(register, R.id.register_user_email, "zhao@cqcsdz.com");
		type(register, R.id.register_user_name, "赵六");
		type(register, R.id.register_user_password, "abcdef");
		type(register, R.id.register_user_password2, "abcdef");
		register.findViewById(R.id.register_btn).performClick();
		assertEquals(HomeActivity.class.getName(), screen(Screens.started(register)));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("赵六", Screens.app().getUser_name());
		int uid = Screens.app().getUser_id();
		assertTrue(uid > 3);

		Screens.app().setUserInfo(0, "", "", "", "", 0);
		MineActivity2 mine = Screens.open(MineActivity2.class);
		type(mine, R.id.mine_user_email, "zhao@cqcsdz.com");
		type(mine, R.id.mine_user_password, "abcdef");
		mine.findViewById(R.id.mine_upd_btn).performClick();
		Screens.waitFor(mine::isFinishing);
		assertEquals(uid, Screens.app().getUser_id());
	}

	@Test
	public void myAccountOpensTheMenu() throws Exception {
		Screens.login(1);
		MineInformationActivity info = Screens.open(MineInformationActivity.class);
		info.findViewById(R.id.information_more).performClick();
		assertEquals(MineInformationMore.class.getName(), screen(Screens.started(info)));
	}

	@Test
	public void menuShowsCountsOpensScreensAndLogsOut() throws Exception {
		Screens.login(1);
		MineInformationMore more = Screens.open(MineInformationMore.class);
		TextView follows = more.findViewById(R.id.guanzhu_count), fans = more.findViewById(R.id.fans_count);
		Screens.waitFor(() -> "1".equals(fans.getText().toString()));
		assertEquals("0", follows.getText().toString());
		assertEquals("张三", ((TextView) more.findViewById(R.id.user_name)).getText().toString());
		more.findViewById(R.id.ModifyPassword).performClick();
		assertEquals(ModifyPassword.class.getName(), screen(Screens.started(more)));
		more.findViewById(R.id.ModifyAvatar).performClick();
		assertEquals(ModifyAvatar.class.getName(), screen(Screens.started(more)));
		more.findViewById(R.id.logout).performClick();
		assertEquals(HomeActivity.class.getName(), screen(Screens.started(more)));
		assertEquals(0, Screens.app().getUser_id());
	}

	@Test
	public void myMessageLoadsTheAvatarAndLogsOut() throws Exception {
		Screens.login(1);
		MineMessageActivity message = Screens.open(MineMessageActivity.class);
		ImageView header = message.findViewById(R.id.mine_header);
		Screens.waitFor(() -> shadowOf(header.getDrawable()).getCreatedFromResId() != R.drawable.nopic);
		assertEquals("张三", ((TextView) message.findViewById(R.id.mine_login_username)).getText().toString());
		message.findViewById(R.id.edit_account).performClick();
		assertEquals(EditAccountActivity.class.getName(), screen(Screens.started(message)));
		message.findViewById(R.id.logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(MineActivity.class.getName(), screen(Screens.started(message)));
		assertEquals(0, Screens.app().getUser_id());
	}

	@Test
	public void myMessageWithAStalePasswordFailsToLoad() throws Exception {
		Screens.app().setUserInfo(1, "zhang@cqcsdz.com", "000000", "张三", "/img/avatar_1.png", 1);
		Screens.open(MineMessageActivity.class);
		Screens.waitForToast("载入出错");
	}

	@Test
	public void settingsLogInLoadsTheProfileAndChecksTheVersion() throws Exception {
		SettingsActivity settings = Screens.open(SettingsActivity.class);
		View login = settings.findViewById(R.id.mine_login), profile = settings.findViewById(R.id.mine_message);
		assertEquals(View.GONE, profile.getVisibility());
		assertEquals("未登录", ((TextView) settings.findViewById(R.id.user_name)).getText().toString());
		assertEquals("用户邮箱不能为空", alert(settings, R.id.mine_upd_btn));
		type(settings, R.id.mine_user_email, "张三");
		type(settings, R.id.mine_user_password, "1234567");
		settings.findViewById(R.id.mine_upd_btn).performClick();
		Screens.waitForToast("用户名或密码错误");
		type(settings, R.id.mine_user_password, "123456");
		settings.findViewById(R.id.mine_upd_btn).performClick();
		Screens.waitFor(() -> profile.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, login.getVisibility());
		assertEquals(1, Screens.app().getUser_id());
		assertEquals("zhang@cqcsdz.com", Screens.app().getUser_email());
		ImageView header = settings.findViewById(R.id.header);
		Screens.waitFor(() -> shadowOf(header.getDrawable()).getCreatedFromResId() != R.drawable.nopic);

		settings.findViewById(R.id.system_version).performClick();
		Screens.waitForToast("已经是最新版本，无需更新");
	}

	@Test
	public void passwordChangeChecksTheOldOne() throws Exception {
		Screens.login(1);
		ModifyPassword modify = Screens.open(ModifyPassword.class);
		type(modify, R.id.old_password, "000000");
		type(modify, R.id.new_password, "abcdef");
		type(modify, R.id.re_password, "abcdeg");
		modify.findViewById(R.id.submit).performClick();
		Screens.waitForToast("两次输入的新密码不同");
		type(modify, R.id.re_password, "abcdef");
		modify.findViewById(R.id.submit).performClick();
		Screens.waitForToast("密码修改失败:原密码不正确");
		type(modify, R.id.old_password, "123456");
		modify.findViewById(R.id.submit).performClick();
		Screens.waitForToast("密码修改成功!");
		assertTrue(modify.isFinishing());
		assertEquals("abcdef", Screens.app().getUser_pwd());
		assertEquals("abcdef", Backend.data.find("users", "uid", 1).getString("pwd"));
	}

	@Test
	public void avatarUploadsThePictureChosen() throws Exception {
		Screens.login(1);
		File file = new File("/sdcard/raltedex_image.jpg");
		file.delete();
		ModifyAvatar modify = Screens.open(ModifyAvatar.class);
		modify.findViewById(R.id.upload).performClick();
		Screens.waitForToast("处理过程发生错误!");

		modify.findViewById(R.id.photos).performClick();
		Intent pick = shadowOf(modify).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/1");
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(modify.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(modify).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		modify.findViewById(R.id.upload).performClick();
		Screens.waitForToast("头像上传成功");
		file.delete();
		assertTrue(Screens.app().getUser_avatar(), Screens.app().getUser_avatar().startsWith(Backend.HOST + "/upload/avatar_1_"));
		assertNotEquals("/img/avatar_1.png", Backend.data.find("users", "uid", 1).getString("user_avatar"));
	}

	@Test
	public void editAccountChangesThePassword() throws Exception {
		Screens.login(1);
		EditAccountActivity edit = Screens.open(EditAccountActivity.class);
		assertEquals("张三", ((TextView) edit.findViewById(R.id.user_email)).getText().toString());
		assertEquals("请输入原始密码", alert(edit, R.id.upd_btn));
		type(edit, R.id.user_password, "000000");
		type(edit, R.id.new_user_password, "abcdef");
		type(edit, R.id.cfm_user_password, "abcdeg");
		assertEquals("密码输入不一致", alert(edit, R.id.upd_btn));
		type(edit, R.id.cfm_user_password, "abcdef");
		edit.findViewById(R.id.upd_btn).performClick();
		Screens.waitForToast("原密码不正确");
		type(edit, R.id.user_password, "123456");
		edit.findViewById(R.id.upd_btn).performClick();
		Screens.waitForToast("密码更新成功");
		assertTrue(edit.isFinishing());
		assertEquals("abcdef", Screens.app().getUser_pwd());
	}

	@Test
	public void guestBecomesAFullAccount() throws Exception {
		Screens.app().setUserInfo(4, "游客4", "guest4", 0);
		UpdateAccountActivity update = Screens.open(UpdateAccountActivity.class);
		assertEquals("用户邮箱不能为空", alert(update, R.id.upd_btn));
		type(update, R.id.user_email, "li@cqcsdz.com");
		assertEquals("密码不能为空", alert(update, R.id.upd_btn));
		type(update, R.id.user_password, "abcdef");
		assertEquals("密码验证失败，请确认", alert(update, R.id.upd_btn));
		type(update, R.id.cfm_password, "abcdef");
		update.findViewById(R.id.upd_btn).performClick();
		Screens.waitForToast("该邮箱已被注册");
		type(update, R.id.user_email, "guest@cqcsdz.com");
		update.findViewById(R.id.upd_btn).performClick();
		Screens.waitFor(update::isFinishing);
		assertEquals(1, Screens.app().getIs_account());
		assertEquals("abcdef", Screens.app().getUser_pwd());
		assertEquals("guest@cqcsdz.com", Backend.data.find("users", "uid", 4).getString("email"));
	}

	@Test
	public void switchAccountLogsInAnotherUser() throws Exception {
		Screens.login(1);
		SwitchAccountActivity sw = Screens.open(SwitchAccountActivity.class);
		assertEquals("用户邮箱不能为空", alert(sw, R.id.upd_btn));
		type(sw, R.id.user_email, "li@cqcsdz.com");
		assertEquals("密码不能为空", alert(sw, R.id.upd_btn));
		type(sw, R.id.user_password, "123456");
		sw.findViewById(R.id.upd_btn).performClick();
		Screens.waitForToast("用户名或密码错误");
		type(sw, R.id.user_password, "654321");
		sw.findViewById(R.id.upd_btn).performClick();
		Screens.waitFor(sw::isFinishing);
		assertEquals(2, Screens.app().getUser_id());
		assertEquals("李四", Screens.app().getUser_name());
	}

	@Test
	public void failedSubmitsCloseTheirDialog() throws Exception {
		Backend.stop();
		for (Class<? extends Activity> screen : new Class[] { MineActivity2.class, MineActivity.class, CopyOfMineActivity.class, SettingsActivity.class }) {
			Activity login = Screens.open(screen);
			type(login, R.id.mine_user_email, "zhang@cqcsdz.com");
			type(login, R.id.mine_user_password, "123456");
			Screens.failsAndCloses(() -> login.findViewById(R.id.mine_upd_btn).performClick(), "处理过程发生错误!");
		}
		RegisterActivity register = Screens.open(RegisterActivity.class);
		type(register, R.id.register_user_email, "zhao@cqcsdz.com");
		type(register, R.id.register_user_name, "赵六");
		type(register, R.id.register_user_password, "abcdef");
		type(register, R.id.register_user_password2, "abcdef");
		Screens.failsAndCloses(() -> register.findViewById(R.id.register_btn).performClick(), "处理过程发生错误!");

		Screens.login(1);
		EditAccountActivity edit = Screens.open(EditAccountActivity.class);
		type(edit, R.id.user_password, "123456");
		type(edit, R.id.new_user_password, "abcdef");
		type(edit, R.id.cfm_user_password, "abcdef");
		Screens.failsAndCloses(() -> edit.findViewById(R.id.upd_btn).performClick(), "处理过程发生错误!");
		SwitchAccountActivity sw = Screens.open(SwitchAccountActivity.class);
		type(sw, R.id.user_email, "li@cqcsdz.com");
		type(sw, R.id.user_password, "654321");
		Screens.failsAndCloses(() -> sw.findViewById(R.id.upd_btn).performClick(), "处理过程发生错误!");

		Screens.app().setUserInfo(4, "游客4", "guest4", 0);
		UpdateAccountActivity update = Screens.open(UpdateAccountActivity.class);
		type(update, R.id.user_email, "guest@cqcsdz.com");
		type(update, R.id.user_password, "abcdef");
		type(update, R.id.cfm_password, "abcdef");
		Screens.failsAndCloses(() -> update.findViewById(R.id.upd_btn).performClick(), "处理过程发生错误!");
	}
}
