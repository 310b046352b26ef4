/*
 * Robolectric tests of the notice board, the notice detail page and the attendance list, run
 * against the ServerTest server. They check each tab's list and the row Map handed to the detail
 * screen. They also check the HTML loaded into the WebView, back navigation through WebView
 * history, the attendance row fields, and that a failed refresh ends the loading state.
 */
package com.lorberia.Kindergarten;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.lorberia.Kindergarten.widget.dulistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NoticesTest extends ServerTest {
	@Test
	public void noticeBoardShowsEachTabAndOpensARow() throws Exception {
		signIn("2", "0", "10");
		NotifyActivity board = Robolectric.setupActivity(NotifyActivity.class);
		// The pager's children are the tab lists in order: child 0 is the school tab and child 1
		// the system tab.
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) board.findViewById(R.id.notify_vPager);
		final ListView school = (ListView) pager.getChildAt(0);
		// Waits for four adapter entries. getItemAtPosition(1) must then be a Map with the
		// expected Title.
		until(() -> school.getAdapter().getCount() == 4);
		assertEquals("元旦放假通知", ((java.util.Map<?, ?>) school.getItemAtPosition(1)).get("Title"));
		school.performItemClick(null, 1, 1);
		Intent detail = shadowOf(board).getNextStartedActivity();
		assertEquals(NotifyDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the whole row Map under mMap, including its noticeID.
		assertEquals("1", ((java.util.Map<?, ?>) detail.getSerializableExtra("mMap")).get("noticeID"));

		// Tapping the system tab shows the second list, which must fill to three entries.
		board.findViewById(R.id.notify_system).performClick();
		final ListView system = (ListView) pager.getChildAt(1);
		until(() -> system.getAdapter().getCount() == 3);
		assertEquals("系统升级", ((java.util.Map<?, ?>) system.getItemAtPosition(1)).get("Title"));
	}

	@Test
	public void noticeDetailShowsTitleAndHtmlBody() throws Exception {
		HashMap<String, String> notice = new HashMap<String, String>();
		notice.put("noticeID", "2");
		notice.put("Title", "家长会");
		// Only the mMap extra is given. The title must appear at once, while the body arrives
		// later and is awaited below.
		NotifyDetailActivity detail = Robolectric.buildActivity(NotifyDetailActivity.class,
				new Intent().putExtra("mMap", notice)).setup().get();
		assertEquals("家长会", text(detail, R.id.tv_title));
		final WebView web = (WebView) detail.findViewById(R.id.webview);
		until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The body is loaded as data with a base URL and the text/html mime type, not as a page
		// URL.
		assertEquals("<p>周五下午三点开家长会。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
	}

	@Test
	public void backStepsBackInTheNoticePageBeforeClosing() {
		// No extras are given, since the test needs only the WebView and the back-key handling.
		ActivityController<NotifyDetailActivity> controller = Robolectric.buildActivity(NotifyDetailActivity.class).setup();
		NotifyDetailActivity detail = controller.get();
		WebView web = (WebView) detail.findViewById(R.id.webview);
		// Two history entries let goBack succeed once. The first back press returns to the first
		// entry and keeps the screen open; the second finds no history and finishes the screen.
		shadowOf(web).pushEntryToHistory("http://127.0.0.1/a");
		shadowOf(web).pushEntryToHistory("http://127.0.0.1/b");
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(detail.isFinishing());
		assertEquals("http://127.0.0.1/a", web.getUrl());
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void attendanceListsTheUsersRecordsNewestFirst() throws Exception {
		signIn("2", "0", "10");
		PunchCardActivity records = Robolectric.setupActivity(PunchCardActivity.class);
		final XListView list = (XListView) records.findViewById(R.id._xlistview);
		// Row 1 is built through getView to check how one record is split into year digit, month,
		// weekday and the morning and evening times.
		until(() -> list.getAdapter().getCount() == 4);
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals("2", ((android.widget.TextView) row.findViewById(R.id.tv_year)).getText());
		assertEquals("12月", ((android.widget.TextView) row.findViewById(R.id.tv_month)).getText());
		assertEquals("星期三", ((android.widget.TextView) row.findViewById(R.id.tv_week)).getText());
		assertEquals("07:55", ((android.widget.TextView) row.findViewById(R.id.tv_am)).getText());
		assertEquals("17:10", ((android.widget.TextView) row.findViewById(R.id.tv_pm)).getText());
	}

	@Test
	public void attendanceRefreshThatFailsEndsTheLoadingState() throws Exception {
		signIn("2", "0", "10");
		PunchCardActivity records = Robolectric.setupActivity(PunchCardActivity.class);
		final XListView list = (XListView) records.findViewById(R.id._xlistview);
		until(() -> list.getAdapter().getCount() == 4);
		// Stopping the server makes the next request fail while the list keeps its loaded rows.
		server.stop();
		// The drag is expected to exceed XListView's 50-pixel threshold, so the header hint
		// switches to the loading text at once.
		pull(list, 200);
		assertEquals("正在加载...", text(records, R.id.xlistview_header_hint_textview));
		// After the failure toast, the header hint is back to the normal text, which XListView
		// sets only in stopRefresh, and the four entries remain.
		until(() -> "数据获取失败...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("下拉刷新", text(records, R.id.xlistview_header_hint_textview));
		assertEquals(4, list.getAdapter().getCount());
	}
}
