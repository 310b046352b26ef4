/*
 * Exercises the friend list, the message and comment writer, and the class feed against the test
 * server. MyFriendsActivity lists class members and starts the writer with opUid and type extras.
 * In MyFriendsSendMsgActivity the type extra chooses what is sent: 0 is a message to each uid, 1
 * is a reply to a comment and 2 is a comment on a photo. The server records messages and comments
 * in lists the asserts read. The feed test writes one of each as user 2, then signs in as user 1
 * to read them.
 */
package com.lorberia.Kindergarten;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorberia.Kindergarten.widget.dulistview.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SocialTest extends ServerTest {
	@Test
	public void classMembersAreListedAndWrittenToOneOrAll() throws Exception {
		signIn("2", "0", "10");
		MyFriendsActivity friends = Robolectric.setupActivity(MyFriendsActivity.class);
		final ListView list = (ListView) friends.findViewById(R.id.student_lv);
		until(() -> list.getAdapter().getCount() == 2);
		View teacher = list.getAdapter().getView(0, null, list);
		// Row 0 is the teacher, uid 1, and clicking it opens the writer with type 0 for that one
		// uid.
		assertEquals("王老师", text(teacher, R.id.student_item_tv_title));
		assertEquals("老师", text(teacher, R.id.student_item_tv_content));
		assertEquals("学生", text(list.getAdapter().getView(1, null, list), R.id.student_item_tv_content));
		list.performItemClick(null, 0, 0);
		Intent one = shadowOf(friends).getNextStartedActivity();
		assertEquals("1", one.getStringExtra("opUid"));
		assertEquals("0", one.getStringExtra("type"));

		// Group mode flips the button text and shows the bottom bar; select ticks every member, so
		// sure sends 1,3.
		friends.findViewById(R.id.student_sends).performClick();
		assertEquals("取消群发", text(friends, R.id.student_sends));
		assertEquals(View.VISIBLE, friends.findViewById(R.id.student_bottom).getVisibility());
		friends.findViewById(R.id.student_sure).performClick();
		assertEquals("请选择好友...", ShadowToast.getTextOfLatestToast());
		friends.findViewById(R.id.student_select).performClick();
		friends.findViewById(R.id.student_sure).performClick();
		Intent all = shadowOf(friends).getNextStartedActivity();
		assertEquals("1,3", all.getStringExtra("opUid"));
	}

	@Test
	public void onlyParentsSendToTheGroup() throws Exception {
		signIn("1", "2", "10");
		MyFriendsActivity friends = Robolectric.setupActivity(MyFriendsActivity.class);
		// RoleType 2 hides the group button, while RoleType 0 above sees it.
		assertEquals(View.INVISIBLE, friends.findViewById(R.id.student_sends).getVisibility());
	}

	@Test
	public void messageWithVoiceInputReachesEveryRecipient() throws Exception {
		signIn("2", "0", "10");
		final MyFriendsSendMsgActivity write = Robolectric.buildActivity(MyFriendsSendMsgActivity.class, new Intent()
				.putExtra("type", "0").putExtra("opUid", "1,3").putExtra("niCheng", "王老师,小红爷爷")).setup().get();
		assertEquals("群发消息", text(write, R.id.title_msg));
		// Empty text is refused before any request is made.
		write.findViewById(R.id.top_send).performClick();
		assertEquals("消息不能为空！", ShadowToast.getTextOfLatestToast());
		write.findViewById(R.id.btn_xunfei).performClick();
		AlertDialog voice = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(voice).getView()).setText("明天请假");
		voice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		write.findViewById(R.id.top_send).performClick();
		until(() -> "消息发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(write.isFinishing());
		// One message is stored per recipient: two in all, the second to uid 3.
		assertEquals(2, server.messages.size());
		assertEquals("明天请假", server.messages.get(1).getString("content"));
		assertEquals("3", server.messages.get(1).getString("to"));
	}

	@Test
	public void replyToACommentIsStoredWithTheCommentsTarget() throws Exception {
		signIn("2", "0", "10");
		HashMap<String, String> comment = new HashMap<String, String>();
		comment.put("keyObjUserId", "1");
		comment.put("keyDataId", "1");
		comment.put("keyGrade", "0");
		comment.put("keyNumRe", "0");
		final MyFriendsSendMsgActivity write = Robolectric.buildActivity(MyFriendsSendMsgActivity.class, new Intent()
				.putExtra("type", "1").putExtra("niCheng", "回复王老师").putExtra("mMap", comment)).setup().get();
		((EditText) write.findViewById(R.id.send_text)).setText("谢谢");
		write.findViewById(R.id.top_send).performClick();
		until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
		JSONObject stored = server.comments.get(0);
		// The stored content is the niCheng prefix, a space, then the typed text.
		assertEquals("回复王老师 谢谢", stored.getString("keyContent"));
		assertEquals("1", stored.getString("keyObjUserId"));
	}

	@Test
	public void classFeedShowsMessagesAndPhotosAndOpensThem() throws Exception {
		signIn("2", "0", "10");
		// As user 2, this sends one message to uid 1 and one comment on user 1's photo 1, so the
		// feed read next as user 1 holds one of each.
		MyFriendsSendMsgActivity write = Robolectric.buildActivity(MyFriendsSendMsgActivity.class, new Intent()
				.putExtra("type", "0").putExtra("opUid", "1").putExtra("niCheng", "王老师")).setup().get();
		((EditText) write.findViewById(R.id.send_text)).setText("老师好");
		write.findViewById(R.id.top_send).performClick();
		until(() -> server.messages.size() == 1);
		HashMap<String, String> photo = new HashMap<String, String>();
		photo.put("UserID", "1");
		photo.put("infoStreamID", "1");
		MyFriendsSendMsgActivity comment = Robolectric.buildActivity(MyFriendsSendMsgActivity.class, new Intent()
				.putExtra("type", "2").putExtra("niCheng", "留言").putExtra("mMap", photo)).setup().get();
		((EditText) comment.findViewById(R.id.send_text)).setText("拍得真好");
		comment.findViewById(R.id.top_send).performClick();
		until(() -> server.comments.size() == 1);

		signIn("1", "2", "10");
		final TrendsActivity feed = Robolectric.setupActivity(TrendsActivity.class);
		final XListView all = (XListView) feed.findViewById(R.id.trends_xlistview1);
		until(() -> all.getAdapter().getCount() == 4);
		View message = all.getAdapter().getView(2, null, all);
		assertEquals("小明妈妈: 老师好 ", text(message, R.id.trend_tv_nameYou));
		// Clicking a row opens a popup, and its leave button starts a reply to the row's author,
		// uid 2.
		all.performItemClick(null, 2, 2);
		popup().getContentView().findViewById(R.id.btn_leave).performClick();
		Intent reply = shadowOf(feed).getNextStartedActivity();
		assertEquals("2", reply.getStringExtra("opUid"));
		// The avatar opens the author's page, passed as selectUid.
		message.findViewById(R.id.trend_iv).performClick();
		assertEquals("2", shadowOf(feed).getNextStartedActivity().getStringExtra("selectUid"));

		// The second tab lists photos, and row 1 is the comment on photo 1.
		feed.findViewById(R.id.trend_title2).performClick();
		final XListView photos = (XListView) feed.findViewById(R.id.trends_xlistview2);
		until(() -> photos.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, photos.getVisibility());
		assertEquals("小明妈妈 @我的照片\n拍得真好 ", text(photos.getAdapter().getView(1, null, photos), R.id.trend_tv_nameYou));
		photos.performItemClick(null, 1, 1);
		popup().getContentView().findViewById(R.id.btn_detail).performClick();
		// The detail screen opens for result with sourceType 3 and the row's map as msgData.
		Intent detail = shadowOf(feed).getNextStartedActivityForResult().intent;
		assertEquals("3", detail.getStringExtra("sourceType"));
		assertEquals("1", ((Map<?, ?>) detail.getSerializableExtra("msgData")).get("infoStreamID"));
		// The all-tab rows are cached in trendslocallist under uid plus trendslocal plus tab
		// number: user 1, tab 1 gives 1trendslocal1, and the next test finds 2trendslocal1.
		assertTrue(prefs("trendslocallist").getString("1trendslocal1", "").contains("老师好"));
	}

	@Test
	public void feedTabSwitchedDuringALoadKeepsEachTabsRows() throws Exception {
		signIn("2", "0", "10");
		// Only create runs here, not the full setup, and the third tab is clicked before the
		// looper has been idled.
		TrendsActivity feed = Robolectric.buildActivity(TrendsActivity.class).create().get();
		feed.findViewById(R.id.trend_title3).performClick();
		final XListView all = (XListView) feed.findViewById(R.id.trends_xlistview1);
		until(() -> all.getAdapter().getCount() > 2);
		assertTrue(prefs("trendslocallist").getString("2trendslocal1", "").length() > 10);
		final XListView messages = (XListView) feed.findViewById(R.id.trends_xlistview3);
		// The message tab's header time is set when its own load finishes, and after that the tab
		// holds its two rows, not the all-tab rows.
		until(() -> text(messages, R.id.xlistview_header_time).startsWith("刚刚"));
		assertEquals(2, messages.getAdapter().getCount());
	}
}
