/*
 * Robolectric tests for the private-letter, system-message, news and in-app web page screens.
 * Before each test setUp calls Screens.backend(). Most tests log in a numbered user, open a screen
 * through the Screens helpers and poll with waitFor until the asynchronous load has filled a view.
 * They then check the rendered text, the toast shown or the intent the screen started. Failure
 * paths call Backend.stop() before a load, and tests that go on afterwards call Screens.backend()
 * again, so asserted texts and counts depend on what Backend.data holds.
 */
package com.raltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltedex.activity.HomeHeadURLActivity;
import com.raltedex.activity.ListNewsActivity;
import com.raltedex.activity.NewsShowActivity;
import com.raltedex.activity.PayActivity;
import com.raltedex.activity.PrivateLetters;
import com.raltedex.activity.PrivateLettersItems;
import com.raltedex.activity.SendLetters;
import com.raltedex.activity.System_Msgs_Details;
import com.raltedex.activity.System_Notices_Details;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.server.Backend;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LetterTest {
	@Before
	public void setUp() throws Exception {
		// Runs before every test; tests that stop the backend and then need it again call this
		// same method, so it is what lets requests be answered.
		Screens.backend();
	}

	/**
	 * Opens the letters screen for whoever is logged in and returns only once the load has added a
	 * child to MessageLinearAll; callers log in first, since noLettersAndLoggedOut shows a
	 * logged-out open adds no children and this wait would not be met.
	 */
	static PrivateLetters letters() throws Exception {
		PrivateLetters letters = Screens.open(PrivateLetters.class);
		ViewGroup all = letters.findViewById(R.id.MessageLinearAll);
		Screens.waitFor(() -> all.getChildCount() > 0);
		return letters;
	}

	@Test
	public void lettersListThreadsAndOpenOne() throws Exception {
		Screens.login(1);
		PrivateLetters letters = letters();
		String texts = Screens.texts(letters);
		// The assertion message is the whole screen text, so a failure shows what was rendered;
		// user 1 must see the system message line, the header of the thread with user 2, its
		// letter count of one and its latest text.
		assertTrue(texts, texts.contains("系统消息：欢迎加入重庆城市导购") && texts.contains("李四对张三说:")
				&& texts.contains("共 1 封") && texts.contains("周末一起去吃老码头火锅吧"));
		// Clicking the thread row starts PrivateLettersItems, and Screens.next hands back that
		// started activity so the thread screen can be driven directly.
		letters.findViewById(R.id.msg_list_items).performClick();
		PrivateLettersItems thread = Screens.next(letters);
		ViewGroup list = thread.findViewById(R.id.LettersitemsList);
		// The data holds one letter in this thread, so the wait is for exactly one row before the
		// texts are read.
		Screens.waitFor(() -> list.getChildCount() == 1);
		texts = Screens.texts(thread);
		assertTrue(texts, texts.contains("与李四的私信") && texts.contains("李四") && texts.contains("周末一起去吃老码头火锅吧"));
	}

	@Test
	public void lettersShowEmoticonsFetchedInTheBackground() throws Exception {
		Screens.login(1);
		// Checked on both the letters list and a single thread opened by mlid 1, because each
		// screen renders letter text on its own.
		Screens.showsEmoticonsFetchedInTheBackground(Screens.intent(PrivateLetters.class), "周末一起去吃老码头火锅吧");
		Screens.showsEmoticonsFetchedInTheBackground(Screens.intent(PrivateLettersItems.class).putExtra("mlid", "1"), "周末一起去吃老码头火锅吧");
	}

	@Test
	public void lettersLoadOnPullAfterAFailedLoad() throws Exception {
		Screens.login(1);
		// With the backend stopped the first load must end in the error toast; the later pull-down
		// then has to load again, showing a failed load leaves the refresh view usable.
		Backend.stop();
		PrivateLetters letters = Screens.open(PrivateLetters.class);
		Screens.waitForToast("处理过程发生错误!");
		Screens.backend();
		ShareTest.pullDown(letters.findViewById(R.id.RefreshableRV));
		ViewGroup all = letters.findViewById(R.id.MessageLinearAll);
		Screens.waitFor(() -> all.getChildCount() > 0);
	}

	@Test
	public void aLettersTextShowsWithoutEmoticons() throws Exception {
		// Removes every expres entry in place, so letters render with no emoticon definitions at
		// all and the plain text must still appear.
		JSONArray expres = Backend.data.list("expres");
		while (expres.length() > 0) {
			expres.remove(0);
		}
		Screens.login(1);
		String texts = Screens.texts(letters());
		assertTrue(texts, texts.contains("周末一起去吃老码头火锅吧"));
	}

	@Test
	public void failedLoadsCloseTheirDialog() throws Exception {
		Screens.login(1);
		Backend.stop();
		// Each call triggers a load or a click with the backend stopped and passes the toast it
		// expects; System_Msgs_Details passes null instead of a toast text.
		Screens.failsAndCloses(() -> Screens.open(Screens.intent(PrivateLettersItems.class).putExtra("mlid", "1")), "处理过程发生错误!");
		Screens.failsAndCloses(() -> Screens.open(Screens.intent(System_Msgs_Details.class).putExtra("mid", "1")), null);
		SendLetters send = Screens.open(SendLetters.class);
		((EditText) send.findViewById(R.id.fansNameText)).setText("李四");
		((EditText) send.findViewById(R.id.lettersContentText)).setText("好的，周六见");
		Screens.failsAndCloses(() -> send.findViewById(R.id.publishLetters).performClick(), "私信发送失败");
		// A failed send leaves the compose screen open, unlike the successful send in the next
		// test, which finishes it.
		assertFalse(send.isFinishing());
	}

	@Test
	public void aSentLetterShowsInTheReceiversLetters() throws Exception {
		Screens.login(1);
		SendLetters send = Screens.open(SendLetters.class);
		// Picking a receiver starts SelectFans for a result; the pending intent is opened as its
		// own activity, its single fan row is tapped, and the code and intent it set are fed back
		// with receiveResult, as on a real return.
		send.findViewById(R.id.selectFans).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
		Activity fans = Screens.open(pick.intent);
		ViewGroup fansList = fans.findViewById(R.id.fansList);
		Screens.waitFor(() -> fansList.getChildCount() == 1);
		fansList.findViewById(R.id.ImageBox).performClick();
		shadowOf(send).receiveResult(pick.intent, shadowOf(fans).getResultCode(), shadowOf(fans).getResultIntent());
		assertEquals("李四", ((EditText) send.findViewById(R.id.fansNameText)).getText().toString());
		((EditText) send.findViewById(R.id.lettersContentText)).setText("好的，周六见");
		send.findViewById(R.id.publishLetters).performClick();
		Screens.waitForToast("私信发送成功!");
		assertTrue(send.isFinishing());

		Screens.login(2);
		String texts = Screens.texts(letters());
		// Logged in as user 2, the thread is now headed from user 1 to user 2 and counts two
		// letters: the one already in the data plus the one just sent.
		assertTrue(texts, texts.contains("张三对李四说:") && texts.contains("好的，周六见") && texts.contains("共 2 封"));
	}

	@Test
	public void sendingNeedsAReceiverAndAText() throws Exception {
		Screens.login(1);
		SendLetters send = Screens.open(SendLetters.class);
		((EditText) send.findViewById(R.id.lettersContentText)).setText("你好");
		// The three sends check the rules in this order: empty receiver, unknown receiver name,
		// then empty content, each with its own failure toast.
		send.findViewById(R.id.publishLetters).performClick();
		Screens.waitForToast("私信发送失败:收件人不能为空");
		((EditText) send.findViewById(R.id.fansNameText)).setText("赵六");
		send.findViewById(R.id.publishLetters).performClick();
		Screens.waitForToast("私信发送失败:用户赵六不存在");
		((EditText) send.findViewById(R.id.fansNameText)).setText("李四");
		((EditText) send.findViewById(R.id.lettersContentText)).setText("");
		send.findViewById(R.id.publishLetters).performClick();
		// None of the three failed sends finishes the screen.
		Screens.waitForToast("私信发送失败:私信内容不能为空");
		assertFalse(send.isFinishing());
	}

	@Test
	public void noLettersAndLoggedOut() throws Exception {
		Screens.login(3);
		Screens.open(PrivateLetters.class);
		Screens.waitForToast("未收到任何私信");
		// Clearing the user info with uid 0 and empty strings logs out before the second open.
		Screens.app().setUserInfo(0, "", "", "", "", 0);
		PrivateLetters letters = Screens.open(PrivateLetters.class);
		// The logged-out open still shows a loading dialog; once it is dismissed the list must
		// have no rows.
		Dialog loading = ShadowDialog.getLatestDialog();
		Screens.waitFor(() -> !loading.isShowing());
		assertEquals(0, ((ViewGroup) letters.findViewById(R.id.MessageLinearAll)).getChildCount());
	}

	@Test
	public void systemMessageAndNotice() throws Exception {
		Screens.login(1);
		PrivateLetters letters = letters();
		letters.findViewById(R.id.sys_message).performClick();
		System_Msgs_Details details = Screens.next(letters);
		TextView text = details.findViewById(R.id.webViewText);
		Screens.waitFor(() -> text.getText().length() > 0);
		assertEquals("欢迎加入重庆城市导购", ((TextView) details.findViewById(R.id.webViewTopText)).getText().toString());
		assertTrue(text.getText().toString().contains("关注品牌，第一时间收到优惠提醒"));

		// mid 99 is expected to give the generic error toast instead of a message.
		Screens.open(new Intent(Screens.app(), System_Msgs_Details.class).putExtra("mid", "99"));
		Screens.waitForToast("处理过程发生错误!");

		// System_Notices_Details renders title and HTML content straight from the extras; the
		// paragraph tags must not show and the title sits on its own line before the body.
		Activity notice = Screens.open(new Intent(Screens.app(), System_Notices_Details.class).putExtra("title", "系统公告")
				.putExtra("content", "<p>春节期间正常营业</p>"));
		assertTrue(Screens.texts(notice).contains("系统公告\n春节期间正常营业"));
	}

	@Test
	public void newsListUpdatesAndShowsANews() throws Exception {
		ListNewsActivity news = Screens.open(ListNewsActivity.class);
		ListView list = news.findViewById(R.id.news_list);
		assertEquals(0, list.getAdapter().getCount());
		// The list is empty until refresh_news is clicked; after the success toast it holds two
		// items.
		news.findViewById(R.id.refresh_news).performClick();
		Screens.waitForToast("更新完成!");
		assertEquals(2, list.getAdapter().getCount());
		// getView is called on the adapter directly, so row 1 can be checked and clicked without
		// the ListView laying it out.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("周末美食节", ((TextView) row.findViewById(R.id.news_title)).getText().toString());
		row.findViewById(R.id.layout).performClick();
		NewsShowActivity show = Screens.next(news);
		assertTrue(Screens.texts(show).contains("周末美食节"));
		// The news body goes to the WebView through loadDataWithBaseURL, so it is read back from
		// the shadow's last call.
		assertTrue(shadowOf((WebView) show.findViewById(R.id.news_content)).getLastLoadDataWithBaseURL().data.contains("解放碑美食节"));

		// A failed refresh shows its own toast and keeps the two items already loaded.
		Backend.stop();
		news.findViewById(R.id.refresh_news).performClick();
		Screens.waitForToast("更新出错!");
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void aboutUsShowsWithoutTitle() throws Exception {
		// An empty title switches NewsShowActivity to a fixed bar title and hides the news title
		// view.
		NewsShowActivity show = Screens.open(new Intent(Screens.app(), NewsShowActivity.class).putExtra("title", "")
				.putExtra("content", "<p>重庆城市导购</p>"));
		assertEquals("关于我们", ((TextView) show.findViewById(R.id.news_title_bar)).getText().toString());
		assertEquals(View.GONE, show.findViewById(R.id.news_title).getVisibility());
	}

	@Test
	public void homePictureOpensItsPage() throws Exception {
		String url = Backend.HOST + "/page/about.html";
		HomeHeadURLActivity page = Screens.open(new Intent(Screens.app(), HomeHeadURLActivity.class).putExtra("url", url));
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.head_url)).getLastLoadedUrl());
		// With no order_id, back only finishes the page.
		page.findViewById(R.id.back_btn).performClick();
		assertTrue(page.isFinishing());

		// With order_id set, back starts PayActivity and passes the id on as a string extra.
		page = Screens.open(new Intent(Screens.app(), HomeHeadURLActivity.class).putExtra("url", url).putExtra("order_id", "5"));
		page.findViewById(R.id.back_btn).performClick();
		Intent pay = shadowOf(page).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("5", pay.getStringExtra("order_id"));
	}

	@Test
	public void backKeyStepsBackInThePageBeforeLeavingIt() throws Exception {
		String url = Backend.HOST + "/page/about.html";
		HomeHeadURLActivity page = Screens.open(new Intent(Screens.app(), HomeHeadURLActivity.class).putExtra("url", url).putExtra("order_id", "5"));
		WebView web = page.findViewById(R.id.head_url);
		// Two history entries let the first back step inside the WebView instead of leaving.
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).pushEntryToHistory(Backend.HOST + "/page/help.html");
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(page.isFinishing());
		// After one step back the WebView shows the first URL again and the page is still open.
		assertEquals(url, web.getOriginalUrl());
		// With no history left, the second back finishes the page and, because order_id was given,
		// starts the pay screen with it.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
		assertEquals("5", shadowOf(page).getNextStartedActivity().getStringExtra("order_id"));
	}
}
