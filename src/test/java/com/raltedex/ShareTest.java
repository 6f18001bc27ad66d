/*
 * Drives the app's share screens through Robolectric against the Backend server that setUp starts
 * before each test. Each test checks what a screen shows, which intents it starts and which rows
 * Backend's data ends up holding. Tests open screens through Screens, act by clicking views, then
 * wait with Screens.waitFor or waitForToast, because the app's loads run as held AsyncTasks that
 * only advance while waiting. Helpers read the photo wall's share ids, drag the refreshable view
 * to page or reload, write a PNG to answer gallery requests, and scan Backend's JSON lists. Tests
 * that stop the backend check the failure toasts and that loading dialogs close.
 */
package com.raltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltedex.activity.DetailsComment;
import com.raltedex.activity.DetailsZS;
import com.raltedex.activity.HomeActivity;
import com.raltedex.activity.HotGoodsActivity;
import com.raltedex.activity.IndexItemsDetails;
import com.raltedex.activity.MineActivity2;
import com.raltedex.activity.SearchShareActivity;
import com.raltedex.activity.SendYouhuiActivity;
import com.raltedex.activity.ShareList;
import com.raltedex.activity.ShareListDetails;
import com.raltedex.activity.ShareListDetails2;
import com.raltedex.activity.ShareListNew;
import com.raltedex.activity.TagsDetails;
import com.raltedex.activity.TakePhotos;
import com.raltedex.activity.ZhanShiList;
import com.raltedex.entity.PictureShareItem;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.server.Backend;
import com.raltedex.utils.FWThumbsView;
import com.raltedex.utils.TryRefreshableView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives the bitmaps the app decodes, such as the picked PNG and the detail
 * image, real pixels and sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
	@Before
	public void setUp() throws Exception {
		// Each test starts from the backend data file's state and with the app's AsyncTasks held,
		// so loads only progress inside Screens.waitFor.
		Screens.backend();
	}

	/**
	 * Share ids of the photo wall (view trymySv) in the order the wall holds them.
	 */
	static List<Integer> ids(Activity a) {
		List<Integer> ids = new ArrayList<Integer>();
		// Iterates over a copy of getShare_list, so the loop does not walk the wall's own list
		// while the app may change it.
		for (PictureShareItem s : new ArrayList<PictureShareItem>(((FWThumbsView) a.findViewById(R.id.trymySv)).getShare_list())) {
			ids.add(s.getShare_id());
		}
		return ids;
	}

	/** Waits until the photo wall shows these shares. */
	static void assertWall(Activity a, Integer... expected) throws InterruptedException {
		// Passes only on an exact match in order: for example (3, 1, 5) fails against (1, 3, 5).
		// On timeout, assertEquals replaces the bare "timed out" with expected and actual ids.
		try {
			Screens.waitFor(() -> ids(a).equals(Arrays.asList(expected)));
		} catch (AssertionError e) {
			assertEquals(Arrays.asList(expected), ids(a));
		}
	}

	/** Drags the refreshable view up from its bottom: it loads more. */
	static void pullUp(TryRefreshableView rv) {
		// 1 << 20 is 1048576, a y offset far past the wall's content, used to reach the bottom
		// before the upward drag.
		rv.sv.scrollTo(0, 1 << 20);
		// Finger goes down at y 600, moves to 500 and 0, and lifts at 0: a 600-pixel upward drag.
		drag(rv, 600, 500, 0, 0);
	}

	/** Drags the refreshable view down from its top: it loads again. */
	static void pullDown(TryRefreshableView rv) {
		rv.sv.scrollTo(0, 0);
		// Finger goes down at y 0, moves to 100 and 600, and lifts at 600: a 600-pixel downward
		// drag.
		drag(rv, 0, 100, 600, 600);
	}

	private static void drag(TryRefreshableView rv, int... ys) {
		// All four events share downTime t, and event i is timed t + i, so they form one gesture.
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// x stays at 100 and metaState is 0; ys needs at least four values, one per action, or
			// the loop throws.
			rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 100, ys[i], 0));
		}
	}

	static File picture() throws Exception {
		// Writes an all-black 100 x 80 RGB PNG into the app's files directory; every call
		// overwrites the same photo.png.
		File f = new File(Screens.app().getFilesDir(), "photo.png");
		ImageIO.write(new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** Answers the picture request that a has started with a picture from the gallery. */
	static void pick(Activity a) throws Exception {
		// getNextStartedActivity takes this intent off the started queue, so a later Screens.next
		// sees the start that follows it.
		Intent asked = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		// Delivers RESULT_OK with the file Uri to the activity's result handler, as a gallery app
		// would answer.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
	}

	@Test
	public void shareTabsSwitchAndSearch() throws Exception {
		HotGoodsActivity hot = Screens.open(HotGoodsActivity.class);
		// The screen opens on its first tab, and each radio button selects its own tab.
		assertEquals("1_TAB", hot.getTabHost().getCurrentTabTag());
		hot.findViewById(R.id.radio_button2).performClick();
		assertEquals("2_TAB", hot.getTabHost().getCurrentTabTag());
		hot.findViewById(R.id.radio_button3).performClick();
		assertEquals("3_TAB", hot.getTabHost().getCurrentTabTag());
		hot.findViewById(R.id.search).performClick();
		// Only the started intent is checked; the search screen is not opened.
		assertEquals(SearchShareActivity.class.getName(), shadowOf(hot).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareListsGoHotOrNewestAndPage() throws Exception {
		ShareList hot = Screens.open(ShareList.class);
		// The hot wall's first page holds ten shares. The first pull-up appends 6 and 4, making
		// twelve, and a second pull-up finds no more, so the app shows its last-page toast.
		assertWall(hot, 3, 1, 5, 2, 12, 11, 10, 9, 8, 7);
		pullUp((TryRefreshableView) hot.findViewById(R.id.trymyRV));
		assertWall(hot, 3, 1, 5, 2, 12, 11, 10, 9, 8, 7, 6, 4);
		pullUp((TryRefreshableView) hot.findViewById(R.id.trymyRV));
		Screens.waitForToast("已经是最后一页");

		ShareListNew newest = Screens.open(ShareListNew.class);
		// The newest wall lists shares by id, highest first, ten per page.
		assertWall(newest, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3);
		((ViewGroup) newest.findViewById(R.id.thumbs_list)).getChildAt(0).performClick();
		// Clicking the first thumb starts the detail screen with Tag set to that share's id (12)
		// and with sharelistitemSize holding the page's ten ids.
		Intent detail = shadowOf(newest).getNextStartedActivity();
		assertEquals(12, detail.getIntExtra("Tag", 0));
		assertEquals(10, detail.getStringArrayListExtra("sharelistitemSize").size());
	}

	@Test
	public void wallWithoutBackendSaysSo() throws Exception {
		// With the backend stopped, the wall's load fails and the app shows its error toast.
		Backend.stop();
		Screens.open(ShareList.class);
		Screens.waitForToast("处理过程发生错误!");
	}

	@Test
	public void failedLoadsCloseTheirDialog() throws Exception {
		// The user is logged in before the backend stops, so each failure below comes from the
		// network call rather than from a login check.
		Screens.login(1);
		Backend.stop();
		Screens.failsAndCloses(() -> Screens.open(SearchShareActivity.class), "处理过程发生错误!");
		Screens.failsAndCloses(() -> Screens.open(Screens.intent(TagsDetails.class).putExtra("tag", "美食")), "处理过程发生错误!");
		// Puts a JPEG named youhui_temp_0.jpg on external storage before the send screen opens, so
		// the send attempt has a picture file to read.
		ImageIO.write(new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB), "jpg", new File(Environment.getExternalStorageDirectory(), "youhui_temp_0.jpg"));
		SendYouhuiActivity send = Screens.open(SendYouhuiActivity.class);
		((EditText) send.findViewById(R.id.youhui_content)).setText("观音桥商场满200减50");
		// performClick returns a boolean, which makes this lambda a Callable<Boolean> for
		// failsAndCloses.
		Screens.failsAndCloses(() -> send.findViewById(R.id.send_btn).performClick(), "处理过程发生错误!");
	}

	@Test
	public void categoriesShowTheirPhotosAndTags() throws Exception {
		ZhanShiList cates = Screens.open(ZhanShiList.class);
		LinearLayout rows = cates.findViewById(R.id.zhanShiLinear);
		// The category rows are added after their background load, so the test waits for both
		// before reading texts.
		Screens.waitFor(() -> rows.getChildCount() == 2);
		String texts = Screens.texts(rows);
		assertTrue(texts, texts.contains("重庆美食，吃货的天堂") && texts.contains("本季分享美食11件") && texts.contains("本季分享购物1件"));
		// btn_1 in the first row starts the tag page for its tag; img_1 starts a share detail,
		// which is then opened.
		rows.getChildAt(0).findViewById(R.id.btn_1).performClick();
		assertEquals("小吃", shadowOf(cates).getNextStartedActivity().getStringExtra("tag"));
		rows.getChildAt(0).findViewById(R.id.img_1).performClick();
		ShareListDetails alone = Screens.open(shadowOf(cates).getNextStartedActivity());
		Screens.waitForText(alone, "解放碑的小面，麻辣鲜香");
		// In this detail screen, opened from a category photo, the linear_gone section is visible.
		assertEquals(View.VISIBLE, alone.findViewById(R.id.linear_gone).getVisibility());
	}

	@Test
	public void searchOpensTagsAndText() throws Exception {
		SearchShareActivity search = Screens.open(SearchShareActivity.class);
		LinearLayout rows = search.findViewById(R.id.LinearDataAdd);
		// Waits for the two rows of the search screen's background load.
		Screens.waitFor(() -> rows.getChildCount() == 2);
		// In the first row, LinearLayout_Two's first child holds the tag buttons, and the first
		// tag is at child index 1.
		ViewGroup tags = (ViewGroup) ((ViewGroup) rows.getChildAt(0).findViewById(R.id.LinearLayout_Two)).getChildAt(0);
		assertEquals("小吃", ((Button) tags.getChildAt(1)).getText().toString());
		tags.getChildAt(1).performClick();
		assertEquals("小吃", shadowOf(search).getNextStartedActivity().getStringExtra("tag"));

		// Search text is entered and search_do is clicked; Screens.next then opens the tag page
		// that the search starts, which shows only share 2.
		search.findViewById(R.id.search_editText).performClick();
		((EditText) search.findViewById(R.id.search_content)).setText("T恤");
		search.findViewById(R.id.search_do).performClick();
		TagsDetails found = Screens.next(search);
		assertWall(found, 2);
	}

	@Test
	public void homeCategoryByTagAndHotOrNew() throws Exception {
		// Opens the home category with id 7 and the two tags from the extra; the wall shows six
		// shares, hot first.
		IndexItemsDetails index = Screens.open(Screens.intent(IndexItemsDetails.class).putExtra("id", 7)
				.putStringArrayListExtra("tags", new ArrayList<String>(Arrays.asList("火锅", "小吃"))));
		assertWall(index, 3, 1, 11, 9, 8, 6);
		LinearLayout tags = index.findViewById(R.id.listItems);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < tags.getChildCount(); i++) {
			names.append(((TextView) tags.getChildAt(i)).getText()).append(' ');
		}
		// The tag row reads the "all" label, the two extra tags in order, the "more" label and a
		// final label; the trailing space comes from the loop.
		assertEquals("全部 火锅 小吃 更多.. 美食 ", names.toString());
		// Clicking IndexText makes the tag row visible before any tag in it is clicked.
		index.findViewById(R.id.IndexText).performClick();
		assertEquals(View.VISIBLE, tags.getVisibility());
		// Child 2 is the second tag from the extra, and the wall narrows to its four shares.
		tags.getChildAt(2).performClick();
		assertWall(index, 3, 11, 8, 6);
		// hotOrnew switches the same four shares to newest-first order: 11, 8, 6, 3.
		index.findViewById(R.id.hotOrnew).performClick();
		assertWall(index, 11, 8, 6, 3);
		// Child 3, the "more" label, opens the search screen instead of filtering.
		tags.getChildAt(3).performClick();
		assertEquals(SearchShareActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tagPageSwitchesHotOrNewAndPages() throws Exception {
		// The tag page titles itself with the tag extra and starts with the hot order.
		TagsDetails tag = Screens.open(Screens.intent(TagsDetails.class).putExtra("tag", "美食"));
		assertEquals("美食", ((TextView) tag.findViewById(R.id.tagsText)).getText().toString());
		assertWall(tag, 3, 1, 5, 12, 11, 10, 9, 8, 7, 6);
		// After hotOrnew, the page shows ten ids in descending order. One pull-up adds share 1,
		// the eleventh, and a second pull-up ends with the last-page toast.
		tag.findViewById(R.id.hotOrnew).performClick();
		assertWall(tag, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3);
		pullUp((TryRefreshableView) tag.findViewById(R.id.trymyRV));
		assertWall(tag, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 1);
		pullUp((TryRefreshableView) tag.findViewById(R.id.trymyRV));
		Screens.waitForToast("已经是最后一页");
	}

	/**
	 * Backend's list for key; the tests read stored rows through it and edit contents through it
	 * before opening screens.
	 */
	static JSONArray list(String key) {
		return Backend.data.list(key);
	}

	/**
	 * True when any row of list key has v1 in f1 and v2 in f2. getInt throws a JSONException for a
	 * row missing either field.
	 */
	static boolean stored(String key, String f1, int v1, String f2, int v2) throws Exception {
		for (int i = 0; i < list(key).length(); i++) {
			JSONObject o = list(key).getJSONObject(i);
			if (o.getInt(f1) == v1 && o.getInt(f2) == v2) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void shareDetailShowsEmoticonsFetchedInTheBackground() throws Exception {
		// Appends the same bracketed emoticon code to every share and comment, so the detail
		// screen needs emoticon pictures. The Screens helper then gives those pictures new paths
		// and asserts they were fetched off the main thread.
		for (String name : new String[] { "shares", "comments" }) {
			for (int i = 0; i < list(name).length(); i++) {
				list(name).getJSONObject(i).put("content", list(name).getJSONObject(i).getString("content") + "[微笑]");
			}
		}
		Screens.showsEmoticonsFetchedInTheBackground(Screens.intent(ShareListDetails.class).putExtra("Tag", 3).putExtra("ID", 0)
				.putStringArrayListExtra("sharelistitemSize", new ArrayList<String>(Arrays.asList("3", "1", "5"))), "这家小面我也常去");
	}

	@Test
	public void shareDetailPagesLikesAndFollows() throws Exception {
		Screens.login(1);
		// Tag 3 with ID 0 opens share 3 as position one of the three ids passed, hence the "1  of
		// 3" text.
		ShareListDetails d = Screens.open(Screens.intent(ShareListDetails.class).putExtra("Tag", 3).putExtra("ID", 0)
				.putStringArrayListExtra("sharelistitemSize", new ArrayList<String>(Arrays.asList("3", "1", "5"))));
		Screens.waitForText(d, "这家小面我也常去");
		String texts = Screens.texts(d.getWindow().getDecorView());
		assertTrue(texts, texts.contains("李四") && texts.contains("解放碑的小面，麻辣鲜香") && texts.contains("1  of  3")
				&& texts.contains("1评论") && texts.contains("1喜欢") && texts.contains("她们喜欢这个分享..."));
		// User 1 has already liked share 3, so this click removes the like and its collects row.
		d.findViewById(R.id.likes_button).performClick();
		Screens.waitForToast("取消成功");
		assertTrue(!stored("collects", "uid", 1, "share_id", 3));
		// Following adds a follows row from uid 1 to fuid 2.
		d.findViewById(R.id.buttonGuanZhu).performClick();
		Screens.waitForToast("添加关注成功");
		assertTrue(stored("follows", "uid", 1, "fuid", 2));

		// Going back from the first position only shows a toast. Going next moves to share 1,
		// position two.
		d.findViewById(R.id.details_back).performClick();
		Screens.waitForToast("已经到最前一页");
		d.findViewById(R.id.details_next).performClick();
		Screens.waitForText(d, "老码头的毛肚很新鲜");
		assertTrue(Screens.texts(d.getWindow().getDecorView()).contains("2  of  3"));
		// Liking share 1 from user 1 is refused with the app's own-share toast.
		d.findViewById(R.id.likes_button).performClick();
		Screens.waitForToast("这是您分享的物品");
		d.findViewById(R.id.details_next).performClick();
		Screens.waitForText(d, "洪崖洞夜景下的烤鱼");
		// Going next from the third share only shows a toast.
		d.findViewById(R.id.details_next).performClick();
		Screens.waitForToast("已经到最后一页");

		// The detail's first photo frame opens DetailsZS with the full image URL of share 5, the
		// one shown last.
		FrameLayout photo = (FrameLayout) ((ViewGroup) d.findViewById(R.id.LinearAll)).getChildAt(0);
		photo.getChildAt(0).performClick();
		DetailsZS zs = Screens.next(d);
		assertEquals(Backend.HOST + "/img/share_5.png", zs.getIntent().getStringExtra("img"));
		// The image loads in the background, so the test waits for the drawable; a tap on it then
		// finishes the screen.
		Screens.waitFor(() -> ((android.widget.ImageView) zs.findViewById(R.id.detailsImage)).getDrawable() != null);
		zs.findViewById(R.id.detailsImage).performClick();
		assertTrue(zs.isFinishing());
	}

	@Test
	public void commentIsPostedAndListed() throws Exception {
		Screens.login(2);
		// share_id is passed as a String here, unlike the int Tag extra of ShareListDetails.
		ShareListDetails2 none = Screens.open(Screens.intent(ShareListDetails2.class).putExtra("share_id", "12"));
		Screens.waitForText(none, "0评论");
		// With no comments on share 12, pulling up only shows the app's no-comments toast.
		pullUp((TryRefreshableView) none.findViewById(R.id.RefreshableRV));
		Screens.waitForToast("暂无评论");

		DetailsComment c = Screens.open(Screens.intent(DetailsComment.class).putExtra("share_id", "12"));
		// Posting with empty text shows a prompt toast and sends nothing.
		c.findViewById(R.id.addcomment).performClick();
		Screens.waitForToast("请输入评论内容");
		((EditText) c.findViewById(R.id.commentsEdit)).setText("看起来很下饭");
		c.findViewById(R.id.addcomment).performClick();
		Screens.waitForToast("评论发布成功");
		assertTrue(c.isFinishing());
		// Two comments existed before, so three rows mean this post reached the backend.
		Screens.waitFor(() -> list("comments").length() == 3);

		ShareListDetails2 d = Screens.open(Screens.intent(ShareListDetails2.class).putExtra("share_id", "12"));
		Screens.waitForText(d, "看起来很下饭");
		assertTrue(Screens.texts(d.getWindow().getDecorView()).contains("1评论"));
		// Pulling up after the only comment has been listed shows the app's all-loaded toast.
		pullUp((TryRefreshableView) d.findViewById(R.id.RefreshableRV));
		Screens.waitForToast("评论加载完毕");
		assertTrue(Screens.texts(d.getWindow().getDecorView()).contains("看起来很下饭"));
	}

	@Test
	public void commentThatFailsToPostSaysSo() throws Exception {
		Screens.login(2);
		DetailsComment c = Screens.open(Screens.intent(DetailsComment.class).putExtra("share_id", "12"));
		((EditText) c.findViewById(R.id.commentsEdit)).setText("看起来很下饭");
		// The backend stops after the screen is open, so only the post itself fails.
		Backend.stop();
		c.findViewById(R.id.addcomment).performClick();
		Screens.waitForToast("评论发布失败");
		assertFalse(ShadowToast.showedToast("评论发布成功"));
	}

	@Test
	public void shareButtonOfAShareThatFailedToLoadDoesNothing() throws Exception {
		ShareListDetails2 d = Screens.open(Screens.intent(ShareListDetails2.class).putExtra("share_id", "999"));
		// A condition that is already true still makes waitFor idle the looper and run every held
		// task, so the failed load for share 999 finishes before the click.
		Screens.waitFor(() -> true);
		d.findViewById(R.id.fenxiang_button).performClick();
		assertEquals(null, shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void homeShareDetailLikesOnlyWhenLoggedIn() throws Exception {
		// As a guest, liking shows a log-in toast and starts MineActivity2.
		ShareListDetails2 guest = Screens.open(Screens.intent(ShareListDetails2.class).putExtra("share_id", "1"));
		Screens.waitForText(guest, "1喜欢");
		guest.findViewById(R.id.likes_button).performClick();
		Screens.waitForToast("请先登录");
		assertEquals(MineActivity2.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		Screens.login(2);
		ShareListDetails2 d = Screens.open(Screens.intent(ShareListDetails2.class).putExtra("share_id", "1"));
		Screens.waitForText(d, "1喜欢");
		// User 2 already likes share 1, so the first click takes the count to 0 and the second
		// click restores it and stores the collects row again.
		d.findViewById(R.id.likes_button).performClick();
		Screens.waitForText(d, "0喜欢");
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.likes_button).performClick();
		Screens.waitForText(d, "1喜欢");
		assertTrue(stored("collects", "uid", 2, "share_id", 1));
	}

	@Test
	public void photoWithTagsIsPostedAndShownNewest() throws Exception {
		TakePhotos guest = Screens.open(TakePhotos.class);
		guest.findViewById(R.id.publish_button).performClick();
		Screens.waitForToast("请先登录再发表分享");
		assertEquals(MineActivity2.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		// Sets user 1's info with the password "wrong" instead of the one login(1) reads from the
		// backend data. After a photo is picked, publishing then ends in the log-in toast, and
		// only after login(1) does the same publish succeed.
		Screens.app().setUserInfo(1, "zhang@cqcsdz.com", "wrong", "张三", Backend.HOST + "/img/avatar_1.png", 1);
		TakePhotos t = Screens.open(TakePhotos.class);
		t.findViewById(R.id.publish_button).performClick();
		// Publishing before any photo or text is chosen asks for the share's information.
		Screens.waitForToast("请输入发布信息");
		t.findViewById(R.id.album_imagebutton).performClick();
		pick(t);
		((EditText) t.findViewById(R.id.content_editText)).setText("#夜宵#南滨路的烧烤");
		t.findViewById(R.id.publish_button).performClick();
		Screens.waitForToast("请先登录");
		Screens.login(1);
		t.findViewById(R.id.publish_button).performClick();
		Screens.waitForToast("分享成功");
		HotGoodsActivity hot = Screens.next(t);
		assertEquals("2_TAB", hot.getTabHost().getCurrentTabTag());
		// Index 12 is the thirteenth share, appended after the twelve in the data.
		JSONObject share = list("shares").getJSONObject(12);
		assertEquals("#夜宵#南滨路的烧烤", share.getString("content"));
		assertEquals("夜宵", share.getJSONArray("tags").getString(0));
		assertEquals(1, share.getInt("uid"));
		// The stored size is 500 x 400 while the picked PNG is 100 x 80, the same 5:4 ratio.
		assertEquals(500, share.getInt("width"));
		assertEquals(400, share.getInt("height"));

		// The new share is the only one under its tag, and it heads the newest wall with id 13.
		assertWall(Screens.open(Screens.intent(TagsDetails.class).putExtra("tag", "夜宵")), 13);
		ShareListNew newest = Screens.open(ShareListNew.class);
		Screens.waitFor(() -> ids(newest).size() == 10);
		assertEquals(13, (int) ids(newest).get(0));
	}

	@Test
	public void youhuiPhotoIsSentForReview() throws Exception {
		Screens.login(1);
		HomeActivity home = Screens.open(HomeActivity.class);
		home.openYouhuiDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's second item leads to a gallery request, which pick answers and checks as
		// ACTION_GET_CONTENT.
		shadowOf(dialog).clickOnItem(1);
		pick(home);
		// After the picture arrives, home starts the send screen, which Screens.next opens.
		SendYouhuiActivity send = Screens.next(home);
		// Sending empty text only shows a prompt toast. Filled text is sent, finishes the screen
		// and lands as the first upload_youhuis row.
		send.findViewById(R.id.send_btn).performClick();
		Screens.waitForToast("请输入优惠信息");
		((EditText) send.findViewById(R.id.youhui_content)).setText("观音桥商场满200减50");
		send.findViewById(R.id.send_btn).performClick();
		Screens.waitForToast("优惠信息发布成功，请等待管理员的审核");
		assertTrue(send.isFinishing());
		assertEquals("观音桥商场满200减50", list("upload_youhuis").getJSONObject(0).getString("content"));
	}
}
