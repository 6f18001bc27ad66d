/*
 * Robolectric tests for the people screens: the master list and detail, both person centres, the
 * fans and follows lists, the feed of followed users, mentions, comments on the user's shares, and
 * the thumbnail screens for loves, photos and goods. Expected numbers are mostly computed from
 * Backend.data with count and header, so they follow the data. Follows are checked on the button
 * label and in the follows list, where an entry with uid and fuid means uid follows fuid. Between
 * two actions that show the same toast, ShadowToast.reset() clears the recorded toasts so the
 * second wait needs a new one.
 */
package com.raltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltedex.activity.CommentMys;
import com.raltedex.activity.DetailsComment;
import com.raltedex.activity.FollowActivity;
import com.raltedex.activity.FollowMe;
import com.raltedex.activity.MasterDetail;
import com.raltedex.activity.MasterList;
import com.raltedex.activity.MineActivity2;
import com.raltedex.activity.MyFans;
import com.raltedex.activity.MyFollows;
import com.raltedex.activity.MyGoods;
import com.raltedex.activity.MyLoves;
import com.raltedex.activity.MyPhotos;
import com.raltedex.activity.PersonCenter;
import com.raltedex.activity.PersonCenter2;
import com.raltedex.activity.SelectFans;
import com.raltedex.activity.ShareListDetails;
import com.raltedex.activity.UserFans;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.server.Backend;
import com.raltedex.utils.TryRefreshableView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	@Test
	public void masterListFollowsAndUnfollowsADaren() throws Exception {
		// User 3 follows no one, so the follow button on the first row starts out unfollowed.
		Screens.login(3);
		Activity list = Screens.open(MasterList.class);
		ViewGroup rows = list.findViewById(R.id.masterList);
		Screens.waitFor(() -> rows.getChildCount() == 2);
		String texts = Screens.texts(rows);
		// A row reads name, fan count, signature and follow label, each on its own line.
		assertTrue(texts, texts.contains("张三\n粉丝数  1 人\n爱吃火锅\n加关注") && texts.contains("李四"));
		TextView follow = rows.getChildAt(0).findViewById(R.id.fans_follow);
		follow.performClick();
		Screens.waitForToast("操作成功");
		assertEquals("取消关注", follow.getText().toString());
		// Following is checked in the data as well as on the label: user 3 now follows user 1.
		assertTrue(follows(3, 1));
		// The unfollow shows the same toast text, so the recorded toasts are cleared first.
		ShadowToast.reset();
		follow.performClick();
		Screens.waitForToast("操作成功");
		assertFalse(follows(3, 1));
		// Row 1 opens MasterDetail with uid and Uname passed as strings.
		rows.getChildAt(1).performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(MasterDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("uid"));
		assertEquals("李四", detail.getStringExtra("Uname"));
	}

	@Test
	public void masterListPullsAgainAfterAFailedPull() throws Exception {
		Activity list = Screens.open(MasterList.class);
		ViewGroup rows = list.findViewById(R.id.masterList);
		Screens.waitFor(() -> rows.getChildCount() == 2);
		TryRefreshableView rv = list.findViewById(R.id.RefreshableRV);
		// The backend is stopped only after the first load has filled both rows, so it is the pull
		// that fails.
		Backend.stop();
		ShareTest.pullDown(rv);
		Screens.waitForToast("处理过程发生错误!");
		Screens.backend();
		// A second pull after the backend is back must refill the two rows.
		ShareTest.pullDown(rv);
		Screens.waitFor(() -> rows.getChildCount() == 2);
	}

	@Test
	public void masterListAsksToLogInBeforeFollowing() throws Exception {
		Activity list = Screens.open(MasterList.class);
		ViewGroup rows = list.findViewById(R.id.masterList);
		Screens.waitFor(() -> rows.getChildCount() == 2);
		rows.getChildAt(0).findViewById(R.id.fans_follow).performClick();
		assertEquals("请先登录再添加关注", ShadowToast.getTextOfLatestToast());
		assertEquals(MineActivity2.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void masterDetailShowsTheDarensShares() throws Exception {
		Activity detail = Screens.open(new Intent(Screens.app(), MasterDetail.class).putExtra("uid", "1").putExtra("Uname", "张三"));
		ViewGroup shares = detail.findViewById(R.id.LinearAdd);
		// The number of share rows must equal user 1's shares in the data.
		Screens.waitFor(() -> shares.getChildCount() == count("shares", "uid", 1));
		assertEquals("张三", ((TextView) detail.findViewById(R.id.masterTopText)).getText().toString());
		assertEquals("1", ((TextView) detail.findViewById(R.id.fans_count)).getText().toString());
		assertEquals(String.valueOf(count("shares", "uid", 1)), ((TextView) detail.findViewById(R.id.photos_count)).getText().toString());
		// The last child is the row for share 1 (its click starts an intent with Tag "1"), so that
		// share is at the bottom of the list.
		View first = shares.getChildAt(shares.getChildCount() - 1);
		String texts = Screens.texts(first);
		assertTrue(texts, texts.contains("老码头的毛肚很新鲜\n") && texts.contains("喜欢：" + count("collects", "share_id", 1))
				&& texts.contains("评论：" + count("comments", "share_id", 1)));
		// Share 1 shows exactly one photo.
		assertEquals(1, ((ViewGroup) first.findViewById(R.id.user_photosAll)).getChildCount());
		first.performClick();
		// Tag carries the share id as a string.
		assertEquals("1", shadowOf(detail).getNextStartedActivity().getStringExtra("Tag"));
		detail.findViewById(R.id.photos).performClick();
		Intent photos = shadowOf(detail).getNextStartedActivity();
		assertEquals(MyPhotos.class.getName(), photos.getComponent().getClassName());
		assertEquals("1", photos.getStringExtra("uid"));
	}

	@Test
	public void personCentersShowAUserAndOpenTheirLists() throws Exception {
		Screens.login(1);
		// PersonCenter shows another user, picked by the user_id string extra.
		Activity other = Screens.open(new Intent(Screens.app(), PersonCenter.class).putExtra("user_id", "2"));
		ViewGroup shares = other.findViewById(R.id.LinearAdd);
		Screens.waitFor(() -> shares.getChildCount() == count("shares", "uid", 2));
		// header(2) builds the expected counts and counts() reads the four count views in the same
		// order, so the two concatenations compare line by line after the name.
		assertEquals("李四\n" + header(2), Screens.texts(other.findViewById(R.id.user_box)) + counts(other));
		assertTrue(Screens.texts(shares).contains("观音桥新买的T恤"));
		assertEquals(1, ((ViewGroup) shares.findViewById(R.id.user_photosAll)).getChildCount());
		other.findViewById(R.id.fans).performClick();
		Intent fans = shadowOf(other).getNextStartedActivity();
		assertEquals(UserFans.class.getName(), fans.getComponent().getClassName());
		// UserFans reads uid as an int, while PersonCenter read user_id as a string.
		assertEquals(2, fans.getIntExtra("uid", 0));
		other.findViewById(R.id.goods).performClick();
		assertEquals(MyLoves.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());

		// PersonCenter2 takes no extra and shows the logged-in user.
		Activity mine = Screens.open(PersonCenter2.class);
		ViewGroup myShares = mine.findViewById(R.id.LinearAdd);
		Screens.waitFor(() -> myShares.getChildCount() == count("shares", "uid", 1));
		assertEquals("张三\n" + header(1), Screens.texts(mine.findViewById(R.id.user_box)) + counts(mine));
		assertTrue(Screens.texts(myShares).contains("老码头的毛肚很新鲜"));
		mine.findViewById(R.id.photos).performClick();
		// The photos button passes the user's uid as an int.
		assertEquals(1, shadowOf(mine).getNextStartedActivity().getIntExtra("uid", 0));
	}

	@Test
	public void followFromFansShowsInBothListsAndUnfollowEmptiesThem() throws Exception {
		Screens.login(1);
		Activity fans = Screens.open(MyFans.class);
		ViewGroup fanRows = fans.findViewById(R.id.fansList);
		Screens.waitFor(() -> fanRows.getChildCount() == 1);
		assertTrue(Screens.texts(fanRows).contains("李四\n粉丝数  0 人\n观音桥逛街达人\n加关注"));
		// User 1 follows back their only fan, user 2, from the fans list.
		fanRows.findViewById(R.id.fans_follow).performClick();
		Screens.waitForToast("操作成功");

		Activity follows = Screens.open(MyFollows.class);
		ViewGroup followRows = follows.findViewById(R.id.myFollowsList);
		Screens.waitFor(() -> followRows.getChildCount() == 1);
		// In MyFollows the same user now shows one fan and the unfollow label.
		assertTrue(Screens.texts(followRows).contains("李四\n粉丝数  1 人\n观音桥逛街达人\n取消关注"));

		Activity hisFans = Screens.open(new Intent(Screens.app(), UserFans.class).putExtra("uid", 2));
		ViewGroup hisRows = hisFans.findViewById(R.id.fansList);
		Screens.waitFor(() -> hisRows.getChildCount() == 1);
		assertTrue(Screens.texts(hisFans.getWindow().getDecorView()).contains("他的粉丝"));
		// UserFans shows fan counts in a shorter format than MyFans, and user 1's row there still
		// carries the follow label.
		assertTrue(Screens.texts(hisRows).contains("张三\n粉丝1人\n爱吃火锅\n加关注"));

		// The unfollow shows the same toast text as the follow above, so the recorded toasts are
		// cleared first.
		ShadowToast.reset();
		followRows.findViewById(R.id.follows_follow).performClick();
		Screens.waitForToast("操作成功");
		Screens.open(MyFollows.class);
		Screens.waitForToast("您暂时未关注任何人");
	}

	@Test
	public void myFansFollowsFromTheSecondRow() throws Exception {
		// Makes user 3 a second fan of user 1, so the list has two rows.
		Backend.data.list("follows").put(new JSONObject().put("uid", 3).put("fuid", 1));
		Screens.login(1);
		Activity fans = Screens.open(MyFans.class);
		ViewGroup rows = fans.findViewById(R.id.fansList);
		Screens.waitFor(() -> rows.getChildCount() == 2);
		rows.getChildAt(0).findViewById(R.id.fans_follow).performClick();
		Screens.waitForToast("操作成功");
		ShadowToast.reset();
		TextView second = rows.getChildAt(1).findViewById(R.id.fans_follow);
		second.performClick();
		Screens.waitForToast("操作成功");
		assertEquals("取消关注", second.getText().toString());
		assertTrue(follows(1, 3) && follows(1, 2));
	}

	@Test
	public void userFansFollowsAFirstPageRowAfterPageTwo() throws Exception {
		// Adds 11 copies of user 4 with fresh uids as fans of user 1; with the fan already in the
		// data that makes 12, so a first page of 10 and a second page of 2.
		for (int i = 0; i < 11; i++) {
			int uid = Backend.data.nextId("users", "uid");
			// Parsing the found user's toString() builds a separate object, so the copy's uid and
			// name can change without touching user 4.
			Backend.data.list("users").put(new JSONObject(Backend.data.find("users", "uid", 4).toString()).put("uid", uid).put("user_name", "粉丝" + uid));
			Backend.data.list("follows").put(new JSONObject().put("uid", uid).put("fuid", 1));
		}
		Screens.login(3);
		Activity fans = Screens.open(new Intent(Screens.app(), UserFans.class).putExtra("uid", 1));
		ViewGroup rows = fans.findViewById(R.id.fansList);
		// Only the first page of 10 rows is loaded before the pull-up.
		Screens.waitFor(() -> rows.getChildCount() == 10);
		ShareTest.pullUp(fans.findViewById(R.id.RefreshableRV));
		Screens.waitFor(() -> rows.getChildCount() == 12);
		// Row 0 is clicked after page two was added; the follow must go to the user shown in that
		// row, found back by name.
		rows.getChildAt(0).findViewById(R.id.fans_follow).performClick();
		Screens.waitForToast("操作成功");
		String name = ((TextView) rows.getChildAt(0).findViewById(R.id.fans_name)).getText().toString();
		assertTrue(name, follows(3, Backend.data.find("users", "user_name", name).getInt("uid")));
	}

	@Test
	public void selectFansReturnsTheChosenFan() throws Exception {
		Screens.login(1);
		Activity select = Screens.open(SelectFans.class);
		ViewGroup rows = select.findViewById(R.id.fansList);
		Screens.waitFor(() -> rows.getChildCount() == 1);
		// SelectFans hides the follow button on its rows.
		assertEquals(View.GONE, rows.findViewById(R.id.fans_follow).getVisibility());
		// Tapping the avatar finishes the screen with result code 1 and the fan's name in
		// fansName.
		rows.findViewById(R.id.ImageBox).performClick();
		assertTrue(select.isFinishing());
		assertEquals(1, shadowOf(select).getResultCode());
		assertEquals("李四", shadowOf(select).getResultIntent().getStringExtra("fansName"));
	}

	@Test
	public void followActivityShowsSharesOfFollowedUsers() throws Exception {
		Screens.login(2);
		Activity follow = Screens.open(FollowActivity.class);
		ViewGroup rows = follow.findViewById(R.id.followlist);
		// User 2's feed holds one row per share of user 1, so it follows user 1 in the data.
		Screens.waitFor(() -> rows.getChildCount() == count("shares", "uid", 1));
		// The last row is the oldest share, which must be user 1's share 1.
		View oldest = rows.getChildAt(rows.getChildCount() - 1);
		String texts = Screens.texts(oldest);
		assertTrue(texts, texts.startsWith("张三\n") && texts.contains("老码头的毛肚很新鲜"));
		((ViewGroup) oldest.findViewById(R.id.user_photosAll)).getChildAt(0).performClick();
		// Tapping a thumbnail in a feed row opens ShareListDetails with the share id in Tag.
		Intent share = shadowOf(follow).getNextStartedActivity();
		assertEquals(ShareListDetails.class.getName(), share.getComponent().getClassName());
		assertEquals("1", share.getStringExtra("Tag"));
	}

	@Test
	public void followMeShowsMentionsWithTheMentionedShare() throws Exception {
		Screens.login(1);
		Activity me = Screens.open(FollowMe.class);
		ViewGroup rows = me.findViewById(R.id.LinearAdd);
		Screens.waitFor(() -> rows.getChildCount() == 1);
		String texts = Screens.texts(rows);
		// A mention row shows the comment addressed to user 1 and, below it, the share it was made
		// on.
		assertTrue(texts, texts.contains("@张三: 看起来好好吃") && texts.contains("张三: \n老码头的毛肚很新鲜"));
	}

	@Test
	public void sharesAndCommentsShowEmoticonsFetchedInTheBackground() throws Exception {
		// Appends the same bracketed emoticon token to the content of every share and comment, so
		// each screen below has an emoticon to fetch.
		for (String list : new String[] { "shares", "comments" }) {
			JSONArray all = Backend.data.list(list);
			for (int i = 0; i < all.length(); i++) {
				all.getJSONObject(i).put("content", all.getJSONObject(i).getString("content") + "[微笑]");
			}
		}
		Screens.login(1);
		Screens.showsEmoticonsFetchedInTheBackground(Screens.intent(PersonCenter2.class), "老码头的毛肚很新鲜");
		Screens.showsEmoticonsFetchedInTheBackground(Screens.intent(PersonCenter.class).putExtra("user_id", "2"), "观音桥新买的T恤");
		Screens.showsEmoticonsFetchedInTheBackground(Screens.intent(MasterDetail.class).putExtra("uid", "1").putExtra("Uname", "张三"), "老码头的毛肚很新鲜");
		Screens.showsEmoticonsFetchedInTheBackground(Screens.intent(FollowMe.class), "看起来好好吃");
		Screens.showsEmoticonsFetchedInTheBackground(Screens.intent(CommentMys.class), "看起来好好吃");
		Screens.login(2);
		Screens.showsEmoticonsFetchedInTheBackground(Screens.intent(FollowActivity.class), "老码头的毛肚很新鲜");
	}

	@Test
	public void lovesPhotosAndGoodsShowThumbsThatOpenTheShare() throws Exception {
		Screens.login(1);
		// The share opened from MyLoves must be one user 1 collected; the entry is matched on its
		// JSON text, so field order matters.
		assertTrue(Backend.data.list("collects").toString().contains("{\"uid\":1,\"share_id\":" + thumbOpened(MyLoves.class, 1) + "}"));
		// The share opened from MyPhotos must belong to user 1.
		assertEquals(1, Backend.data.find("shares", "share_id", thumbOpened(MyPhotos.class, 1)).getInt("uid"));
		// MyGoods gets uid as the string "2", and the share it opens must belong to user 2 with
		// type sharegoods.
		JSONObject goods = Backend.data.find("shares", "share_id", thumbOpened(MyGoods.class, "2"));
		assertEquals("2 sharegoods", goods.getInt("uid") + " " + goods.getString("type"));
	}

	@Test
	public void commentMysRepliesAndDeletes() throws Exception {
		Screens.login(1);
		Activity mys = Screens.open(CommentMys.class);
		ViewGroup rows = mys.findViewById(R.id.LinearAdd);
		Screens.waitFor(() -> rows.getChildCount() == 1);
		// The row text is commenter, time, the comment and the share it was made on, with a
		// newline after each.
		assertEquals("李四\n2026-12-03 10:00\n@张三: 看起来好好吃\n老码头的毛肚很新鲜\n", Screens.texts(rows));
		// Item 0 of the row's dialog is reply, which opens DetailsComment with share_id as an int.
		choose(rows.getChildAt(0), 0);
		Intent reply = shadowOf(mys).getNextStartedActivity();
		assertEquals(DetailsComment.class.getName(), reply.getComponent().getClassName());
		assertEquals(1, reply.getIntExtra("share_id", 0));
		// Item 1 deletes; success shows in an alert dialog message, not a toast, and comment 1 is
		// gone from the data.
		choose(rows.getChildAt(0), 1);
		Screens.waitFor(() -> "删除成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(null, Backend.data.find("comments", "comment_id", 1));
		// The row stays on screen after deleting, so a second delete finds no comment and shows
		// the not-found toast.
		choose(rows.getChildAt(0), 1);
		Screens.waitForToast("评论不存在或已删除");
	}

	@Test
	public void failedLoadsCloseTheirDialog() throws Exception {
		Screens.login(1);
		Backend.stop();
		String error = "处理过程发生错误!";
		// Each entry pairs an intent with the toast expected when its load fails; the uid extras
		// keep the type each screen reads (string for MyGoods, int for MyLoves and MyPhotos), and
		// CommentMys and MasterDetail pass null instead of a toast.
		Object[][] screens = { { Screens.intent(FollowActivity.class), error }, { Screens.intent(FollowMe.class), error },
				{ Screens.intent(MyFans.class), error }, { Screens.intent(MyFollows.class), error },
				{ Screens.intent(MyGoods.class).putExtra("uid", "1"), error }, { Screens.intent(MyLoves.class).putExtra("uid", 1), error },
				{ Screens.intent(MyPhotos.class).putExtra("uid", 1), error }, { Screens.intent(PersonCenter.class).putExtra("user_id", "2"), error },
				{ Screens.intent(SelectFans.class), error }, { Screens.intent(CommentMys.class), null },
				{ Screens.intent(MasterDetail.class).putExtra("uid", "1").putExtra("Uname", "张三"), null } };
		for (Object[] screen : screens) {
			// The enhanced-for variable is effectively final, so the lambda can capture it.
			Screens.failsAndCloses(() -> Screens.open((Intent) screen[0]), (String) screen[1]);
		}
	}

	@Test
	public void myPageWithoutNetworkSaysSo() throws Exception {
		Screens.login(1);
		// Setting the active network to null leaves no network; with the backend also stopped, the
		// screen must still show the generic error toast.
		shadowOf((ConnectivityManager) Screens.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Backend.stop();
		Screens.open(PersonCenter2.class);
		Screens.waitForToast("处理过程发生错误!");
	}

	@Test
	public void emptyListsTellTheUser() throws Exception {
		Screens.login(3);
		// User 3 has no fans, follows, comments, loves, photos, goods or shares, so each screen
		// must show its own empty-list toast.
		Object[][] screens = { { new Intent().setClass(Screens.app(), MyFans.class), "您暂时还未有粉丝" },
				{ new Intent().setClass(Screens.app(), UserFans.class).putExtra("uid", 3), "您暂时还未有粉丝" },
				{ new Intent().setClass(Screens.app(), SelectFans.class), "暂时未有关注您的粉丝" },
				{ new Intent().setClass(Screens.app(), MyFollows.class), "您暂时未关注任何人" },
				{ new Intent().setClass(Screens.app(), FollowActivity.class), "您暂无关注的人" },
				{ new Intent().setClass(Screens.app(), FollowMe.class), "暂时还未有关注您的评论" },
				{ new Intent().setClass(Screens.app(), MyLoves.class).putExtra("uid", 3), "您还未添加任何的喜欢" },
				{ new Intent().setClass(Screens.app(), MyPhotos.class).putExtra("uid", 3), "您还未添加任何照片" },
				{ new Intent().setClass(Screens.app(), MyGoods.class).putExtra("uid", "3"), "您还未收藏任何商品" },
				{ new Intent().setClass(Screens.app(), CommentMys.class), "暂时还未有人评论您的分享" },
				{ new Intent().setClass(Screens.app(), PersonCenter2.class), "您暂未分享任何商品" },
				{ new Intent().setClass(Screens.app(), PersonCenter.class).putExtra("user_id", "3"), "用户暂未分享任何商品" },
				{ new Intent().setClass(Screens.app(), MasterDetail.class).putExtra("uid", "3").putExtra("Uname", "王五"), "您暂未分享任何商品" } };
		for (Object[] screen : screens) {
			// Cleared before each screen, so a toast left by the previous screen cannot meet the
			// next wait.
			ShadowToast.reset();
			Screens.open((Intent) screen[0]);
			Screens.waitForToast((String) screen[1]);
		}
	}

	/**
	 * Same check as NearbyTest.follows, but it uses optJSONObject and optInt, which throw no
	 * checked exception.
	 */
	private static boolean follows(int uid, int fuid) {
		JSONArray follows = Backend.data.list("follows");
		for (int i = 0; i < follows.length(); i++) {
			if (follows.optJSONObject(i).optInt("uid") == uid && follows.optJSONObject(i).optInt("fuid") == fuid) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts entries of the named list whose field equals value; optInt reads a missing field as
	 * 0.
	 */
	private static int count(String key, String field, int value) {
		int n = 0;
		JSONArray a = Backend.data.list(key);
		for (int i = 0; i < a.length(); i++) {
			n += a.optJSONObject(i).optInt(field) == value ? 1 : 0;
		}
		return n;
	}

	/** fans, likes, photos and likes received of user uid, one a line. */
	private static String header(int uid) {
		int liked = 0;
		JSONArray collects = Backend.data.list("collects");
		for (int i = 0; i < collects.length(); i++) {
			// Looks up each collect's share and counts it when that share's owner is uid; if user
			// 1 owned shares 1 and 2 and collects held share_ids 1, 1 and 2, liked would be 3.
			liked += Backend.data.find("shares", "share_id", collects.optJSONObject(i).optInt("share_id")).optInt("uid") == uid ? 1 : 0;
		}
		// The order fans, loves given, shares, likes received matches the count views that
		// counts() reads.
		return count("follows", "fuid", uid) + "\n" + count("collects", "uid", uid) + "\n" + count("shares", "uid", uid) + "\n" + liked + "\n";
	}

	private static String counts(Activity person) {
		StringBuilder out = new StringBuilder();
		// These four ids are read in the order header builds its lines, each followed by a
		// newline.
		for (int id : new int[] { R.id.fans_count, R.id.goods_count, R.id.photos_count, R.id.liked_count }) {
			out.append(((TextView) person.findViewById(id)).getText()).append('\n');
		}
		return out.toString();
	}

	/** Opens the screen with the logged-in user's uid, taps its first thumb and returns the share id it opens. */
	private static int thumbOpened(Class<? extends Activity> screen, java.io.Serializable uid) throws Exception {
		// uid is Serializable because the thumbnail screens read it as an int or as a string.
		Activity thumbs = Screens.open(new Intent(Screens.app(), screen).putExtra("uid", uid));
		ViewGroup list = thumbs.findViewById(R.id.thumbs_list);
		Screens.waitFor(() -> list.getChildCount() > 0);
		// The first thumbnail is found by its tag, not by its position among the list's children.
		list.findViewWithTag("thumbs_0").performClick();
		Intent share = shadowOf(thumbs).getNextStartedActivity();
		assertEquals(ShareListDetails.class.getName(), share.getComponent().getClassName());
		// Tag is read as an int here, while other screens in this file put it as a string.
		return share.getIntExtra("Tag", 0);
	}

	/** Taps a row and picks item which of the dialog it opens. */
	private static void choose(View row, int which) {
		// Clicking the row opens a list dialog, which getLatestAlertDialog then returns so one of
		// its items can be clicked.
		row.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(which);
	}
}
