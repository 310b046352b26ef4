/*
 * Drives the photo-posting screens under Robolectric against the test server that ServerTest
 * starts: camera capture, album picking, composing text and receivers, and sending through the
 * send queue. An in-memory ContentProvider registered under the media authority acts as the device
 * image store, and its rows point at real JPEG files that picture writes. Each test clicks through
 * the screens and hands activity results back by hand with receiveResult. Because uploads and
 * compression finish later, the tests poll with until, then assert on started intents, toasts,
 * files on disk and the JSON the server recorded.
 */
package com.lorberia.Kindergarten;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.util.PullToRefreshGridView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostTest extends ServerTest {
	/** The device's image store: a SQLite table of image paths, as MediaStore keeps it. */
	public static class Images extends ContentProvider {
		/**
		 * SQLiteDatabase.create(null) opens a database with no file behind it, so each provider
		 * instance, and so each images() call, starts with an empty store.
		 */
		final SQLiteDatabase db = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate() {
			// The _data column holds the picture's file path, the key the album grid items are
			// read by below; the table must exist before any insert or query.
			db.execSQL("create table images (_id integer primary key, _data text)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The uri is ignored, so every media uri that is queried lands on this one table,
			// while projection, selection and sort pass straight through to SQLite.
			return db.query("images", projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The uri is ignored and returned unchanged rather than as a row uri, which lets the
			// tests call insert directly with a null uri.
			db.insert("images", null, values);
			return uri;
		}

		/**
		 * getType, delete and update are stubs: no type is reported, and nothing is removed or
		 * changed (0 rows).
		 */
		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Writes a 120×90 single-colour JPEG into dir, creating dir first and overwriting any file of
	 * that name, and returns its path, so the screens have a real image to decode and compress.
	 */
	private static String picture(File dir, String name) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF4488CC);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}

	private static File pictures() {
		return new File(android.os.Environment.getExternalStorageDirectory(), "DCIM");
	}

	@Test
	public void cameraPictureIsScaledDownCompressedAndComposed() throws Exception {
		CreateChoiceActivity choice = Robolectric.setupActivity(CreateChoiceActivity.class);
		choice.findViewById(R.id.btn_camera).performClick();
		ShadowActivity shadow = shadowOf(choice);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		File taken = new File(((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		taken.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(taken);
		// At 1280 pixels wide, the picture is larger than the 640-pixel width asserted below, so
		// the scale-down step is exercised: 1280 is halved to 640.
		Bitmap.createBitmap(1280, 1280, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result carries a null data intent, so the picture can only be found at the
		// EXTRA_OUTPUT path the capture intent named.
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		Intent compose = shadow.getNextStartedActivity();
		// Type 0 marks a single camera picture, and the album tests expect type 1 with a list of
		// paths.
		assertEquals("0", compose.getStringExtra("type"));
		String picPath = compose.getStringExtra("picPath");
		assertTrue(picPath.startsWith(ParameterUtil.saveImgTempPath) && new File(picPath).exists());
		// The small copy has the same path with temp replaced by tempsmall, for example
		// .../temp/x.jpg becomes .../tempsmall/x.jpg.
		assertTrue(new File(picPath.replace("temp", "tempsmall")).exists());
		android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
		// inJustDecodeBounds reads only the image size, without decoding the pixels.
		bounds.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeFile(picPath, bounds);
		assertEquals(640, bounds.outWidth);
	}

	/** The device's image store, holding count pictures named prefix0.jpg and up. */
	private static Images images(String prefix, int count) throws Exception {
		Images images = Robolectric.setupContentProvider(Images.class, "media");
		for (int i = 0; i < count; i++) {
			ContentValues row = new ContentValues();
			// Rows are inserted in order, each with a new JPEG in DCIM named prefix0.jpg up to
			// prefix(count-1).jpg.
			row.put("_data", picture(pictures(), prefix + i + ".jpg"));
			images.insert(null, row);
		}
		return images;
	}

	@Test
	public void albumPickerPagesAndLimitsTheChoiceToEight() throws Exception {
		// Twenty-five pictures is more than the first page of 20, so a second page has to load.
		Images images = images("p", 25);
		ContentValues own = new ContentValues();
		// The store now has 26 rows, but the counts asserted below are 20 and 25, so this picture
		// from the app's own temp directory is never shown.
		own.put("_data", picture(new File(ParameterUtil.saveImgTempPath), "own.jpg"));
		images.insert(null, own);

		ShowAlbumActivity album = Robolectric.setupActivity(ShowAlbumActivity.class);
		PullToRefreshGridView pull = (PullToRefreshGridView) album.findViewById(R.id.pull_refresh_grid);
		final GridView grid = pull.getRefreshableView();
		until(() -> grid.getAdapter().getCount() == 20);
		// The newest row, p24, comes first, even though own.jpg was inserted after it.
		assertTrue(((java.util.Map<?, ?>) grid.getAdapter().getItem(0)).get("_data").toString().endsWith("p24.jpg"));
		pullUp(grid);
		until(() -> grid.getAdapter().getCount() == 25);

		// Nine clicks on the first nine cells: the ninth goes over the limit of eight and only
		// raises the toast.
		for (int i = 0; i < 9; i++) {
			grid.performItemClick(null, i, i);
		}
		assertEquals("图片选择不能超过八张图...", ShadowToast.getTextOfLatestToast());
		album.findViewById(R.id.showAlbum_ok).performClick();
		// The compose screen is not started at once, so until keeps idling the looper until it
		// appears.
		until(() -> shadowOf(album).peekNextStartedActivity() != null);
		Intent compose = shadowOf(album).getNextStartedActivity();
		assertEquals("1", compose.getStringExtra("type"));
		List<?> compressed = (List<?>) compose.getSerializableExtra("mCompressList");
		assertEquals(8, compressed.size());
		assertTrue(new File(compressed.get(0).toString().replace("temp", "tempsmall")).exists());
	}

	@Test
	public void albumRefreshDropsTheChoiceItNoLongerShows() throws Exception {
		images("r", 3);
		ShowAlbumActivity album = Robolectric.setupActivity(ShowAlbumActivity.class);
		PullToRefreshGridView pull = (PullToRefreshGridView) album.findViewById(R.id.pull_refresh_grid);
		final GridView grid = pull.getRefreshableView();
		until(() -> grid.getAdapter().getCount() == 3);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		pull(pull, 400);
		until(() -> ((java.util.Map<?, ?>) grid.getAdapter().getItem(0)).get("isChoose") == null);
		grid.performItemClick(null, 0, 0);
		album.findViewById(R.id.showAlbum_ok).performClick();
		until(() -> shadowOf(album).peekNextStartedActivity() != null);
		assertEquals(1, ((List<?>) shadowOf(album).getNextStartedActivity().getSerializableExtra("mCompressList")).size());
	}

	/**
	 * Opens the compose screen directly, as the album would, with type 1 and the paths as
	 * mCompressList.
	 */
	private CreateOneActivity compose(String... paths) {
		ArrayList<String> list = new ArrayList<String>();
		for (String p : paths) {
			list.add(p);
		}
		return Robolectric.buildActivity(CreateOneActivity.class,
				new Intent().putExtra("type", "1").putExtra("mCompressList", list)).setup().get();
	}

	@Test
	public void composedPostToChosenFriendsIsUploadedToTheClass() throws Exception {
		// Signs in as uid 2 with RoleType 0, for whom the assign button is shown, unlike RoleType
		// 2 in the next test.
		signIn("2", "0", "10");
		File temp = new File(ParameterUtil.saveImgTempPath);
		String a = picture(temp, "a.jpg"), b = picture(temp, "b.jpg");
		// Only a gets a small copy, and both of a's copies must be gone once the post is queued.
		picture(new File(ParameterUtil.saveImgTempPathSmall), "a.jpg");
		CreateOneActivity post = compose(a, b);
		// Tapping the text field opens an editor for result; the test builds that editor from the
		// same intent and hands its result back by hand.
		post.findViewById(R.id.et_con).performClick();
		Intent editor = shadowOf(post).getNextStartedActivityForResult().intent;
		CreatConActivity text = Robolectric.buildActivity(CreatConActivity.class, editor).setup().get();
		((EditText) text.findViewById(R.id.et_con)).setText("  运动会 ");
		text.findViewById(R.id.btn_xunfei).performClick();
		AlertDialog voice = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(voice).getView()).setText("加油");
		voice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work queued on the main looper by the dialog's OK click before the text
		// is finished.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		text.findViewById(R.id.ll_fulfill).performClick();
		shadowOf(post).receiveResult(editor, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
		assertEquals("运动会 加油", text(post, R.id.et_con));

		post.findViewById(R.id.btn_assign).performClick();
		Intent picker = shadowOf(post).getNextStartedActivityForResult().intent;
		// The picker returns a comma-separated uid list, and the order 3,1 is kept in the
		// receivers array.
		shadowOf(post).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("opUid", "3,1"));
		post.findViewById(R.id.ll_sub).performClick();
		// Submitting only queues the post: the screen finishes and the source files are deleted
		// before any upload.
		assertEquals("加入发送队列...", ShadowToast.getTextOfLatestToast());
		assertTrue(post.isFinishing());
		assertTrue(!new File(a).exists() && !new File(a.replace("temp", "tempsmall")).exists());
		// The server starts with three photos, as the next test shows by reading the new one at
		// index 3, and both a and b are uploaded, so index 4 is the last.
		until(() -> server.photos.size() == 5);
		JSONObject sent = server.photos.get(4);
		assertEquals("运动会 加油", sent.getString("infoStreamContent"));
		assertEquals("0", sent.getString("publicLevel"));
		assertEquals("[\"3\",\"1\"]", sent.getJSONArray("receivers").toString());
		assertEquals("10", sent.getString("circleId"));
		until(() -> DBContextApplication.getDBcApplication().getNotSendCount("2") == 0);
	}

	@Test
	public void teachersPostPrivatelyInsteadOfToChosenFriends() throws Exception {
		// RoleType 2 hides the assign button, so the post goes out through the private button.
		signIn("1", "2", "10");
		CreateOneActivity post = compose(picture(new File(ParameterUtil.saveImgTempPath), "c.jpg"));
		assertEquals(android.view.View.GONE, post.findViewById(R.id.btn_assign).getVisibility());
		post.findViewById(R.id.btn_private).performClick();
		post.findViewById(R.id.ll_sub).performClick();
		until(() -> server.photos.size() == 4);
		// With no text entered, the default text is sent and the receivers array is empty.
		assertEquals("分享图片", server.photos.get(3).getString("infoStreamContent"));
		assertEquals("0", server.photos.get(3).getString("publicLevel"));
		assertEquals(0, server.photos.get(3).getJSONArray("receivers").length());
	}

	@Test
	public void friendPickerTicksCachedAndFetchedMembers() throws Exception {
		signIn("2", "0", "10");
		ChoiceMyFriendsActivity first = Robolectric.setupActivity(ChoiceMyFriendsActivity.class);
		final ListView list = (ListView) first.findViewById(R.id.student_lv);
		// The server gives two class members; a click on sure with none ticked is refused with a
		// toast.
		until(() -> list.getAdapter().getCount() == 2);
		first.findViewById(R.id.student_sure).performClick();
		assertEquals("请选择好友...", ShadowToast.getTextOfLatestToast());
		// Once the server is stopped, the second screen still lists both rows from what the first
		// one cached.
		server.stop();
		ChoiceMyFriendsActivity cached = Robolectric.setupActivity(ChoiceMyFriendsActivity.class);
		ListView rows = (ListView) cached.findViewById(R.id.student_lv);
		assertEquals(2, rows.getAdapter().getCount());
		rows.performItemClick(null, 1, 1);
		cached.findViewById(R.id.student_sure).performClick();
		assertEquals("3", shadowOf(cached).getResultIntent().getStringExtra("opUid"));
		// The group button ticks every row, giving 1,3 in list order.
		cached.findViewById(R.id.student_sends).performClick();
		cached.findViewById(R.id.student_sure).performClick();
		assertEquals("1,3", shadowOf(cached).getResultIntent().getStringExtra("opUid"));
	}

	@Test
	public void sendQueueHoldsBackOnMobileDataThenResendsAndDeletes() throws Exception {
		signIn("2", "0", "10");
		// With g_code 0 in G_state, uploads are held back, as the toast shows at the retry, so
		// both posts stay queued.
		prefs("G_state").edit().putString("g_code", "0").commit();
		File temp = new File(ParameterUtil.saveImgTempPath);
		compose(picture(temp, "d.jpg")).findViewById(R.id.ll_sub).performClick();
		compose(picture(temp, "e.jpg")).findViewById(R.id.ll_sub).performClick();
		QueueActivity queue = Robolectric.setupActivity(QueueActivity.class);
		final ListView list = (ListView) queue.findViewById(R.id.recent_listview);
		assertEquals(2, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("未发送", text(row, R.id.queue_state));
		row.findViewById(R.id.queue_state).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("请在流量设置中开启2/3上传", ShadowToast.getTextOfLatestToast());

		// With g_code 1 the retry goes through: the server grows from three to four photos and
		// that row leaves the queue.
		prefs("G_state").edit().putString("g_code", "1").commit();
		list.getAdapter().getView(0, null, list).findViewById(R.id.queue_state).performClick();
		until(() -> server.photos.size() == 4 && list.getAdapter().getCount() == 1);
		// Deleting the last row empties the list and brings uid 2's unsent count to zero.
		list.getAdapter().getView(0, null, list).findViewById(R.id.recent_del_btn).performClick();
		until(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, DBContextApplication.getDBcApplication().getNotSendCount("2"));
	}
}
