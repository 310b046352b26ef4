/*
 * Robolectric tests of the photo screens, run against the ServerTest server: personal, class and
 * school albums, photo detail with likes, comments, deletion and sharing, and the gallery. The
 * lists are XListViews, so rows and row skip the header and footer that the list's adapter wrapper
 * adds. The tests check syncing into the local photo cache, paging with pull-up and a return to
 * the first page, and image loading into recycled row and page views.
 */
package com.lorberia.Kindergarten;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import com.lorberia.Kindergarten.adapter.GalleryAdapter;
import com.lorberia.Kindergarten.adapter.SchoolAdapter;
import com.lorberia.Kindergarten.util.DataSave;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.widget.dulistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotosTest extends ServerTest {
	/**
	 * The wrapped adapter count includes the header and footer, so two are subtracted. For
	 * example, a count of 4 means 2 data rows.
	 */
	private static int rows(final XListView list) {
		return list.getAdapter().getCount() - 2;
	}

	/**
	 * Data index 0 sits at adapter position 1, past the header. No convertView is passed, so
	 * getView builds a fresh view.
	 */
	private static View row(XListView list, int index) {
		return list.getAdapter().getView(index + 1, null, list);
	}

	@Test
	public void myAlbumIsSyncedIntoTheLocalCacheAndGroupedByDay() throws Exception {
		signIn("1", "2", "10");
		MyPhotoActivity album = Robolectric.setupActivity(MyPhotoActivity.class);
		final XListView list = (XListView) album.findViewById(R.id.list);
		until(() -> rows(list) == 2);
		assertEquals("我的相册", text(album, R.id.ll_titles));
		// The two synced photos must now be in the local cache, read through getPhotoData with the
		// arguments shown.
		assertEquals(2, DBContextApplication.getDBcApplication().getPhotoData("1", 1, 20).size());
		View newest = row(list, 0);
		// The newest row shows the day and month separately and holds one photo in its container,
		// so photos are grouped into day rows.
		assertEquals("03", text(newest, R.id.person_tv_data));
		assertEquals("12月", text(newest, R.id.person_tv_month));
		assertEquals(1, ((android.view.ViewGroup) newest.findViewById(R.id.person_myview)).getChildCount());

		// A second screen shows both rows without any wait, so they must be available as soon as
		// setup returns.
		MyPhotoActivity again = Robolectric.setupActivity(MyPhotoActivity.class);
		assertEquals(2, rows((XListView) again.findViewById(R.id.list)));
	}

	@Test
	public void albumViewSwitchStartsFromTheFirstPage() throws Exception {
		signIn("2", "0", "10");
		MyPhotoActivity album = Robolectric.setupActivity(MyPhotoActivity.class);
		final XListView list = (XListView) album.findViewById(R.id.list);
		// dialog is read as a field. The wait ends when there is no dialog or it has closed.
		until(() -> album.dialog == null || !album.dialog.isShowing());
		// A further page is loaded first, so the switch afterwards must start from page one rather
		// than continue paging.
		pullUp(list);
		album.findViewById(R.id.ll_op).performClick();
		// Chooses pop_receive in the popup opened from ll_op, after which the list must reload to
		// one row.
		popup().getContentView().findViewById(R.id.pop_receive).performClick();
		until(() -> rows(list) == 1);
		// Each adapter item is a Map whose first value is that row's list of photo Maps; position
		// 1 is the first data row.
		List<?> photos = (List<?>) ((Map<?, ?>) list.getAdapter().getItem(1)).values().iterator().next();
		assertEquals("小红画画", ((Map<?, ?>) photos.get(0)).get("infoStreamContent"));
	}

	@Test
	public void anotherUsersAlbumComesFromTheServer() throws Exception {
		signIn("2", "0", "10");
		// selectUid, selectUName and otherType open another user's album, and the title must be
		// built from the given name.
		MyPhotoActivity album = Robolectric.buildActivity(MyPhotoActivity.class, new Intent().putExtra("selectUid", "1")
				.putExtra("selectUName", "王老师").putExtra("otherType", "1")).setup().get();
		assertEquals("王老师的相册", text(album, R.id.ll_titles));
		final XListView list = (XListView) album.findViewById(R.id.list);
		until(() -> rows(list) == 2);
		// Another user's photos must not be written into the local cache of the signed-in user.
		assertEquals(0, DBContextApplication.getDBcApplication().getPhotoData("2", 1, 20).size());
	}

	@Test
	public void schoolFeedShowsTheClassCacheFirstAndPairsPhotos() throws Exception {
		signIn("2", "0", "10");
		// Seeds the class and school first-page caches under the key 10data, which ends up
		// matching the third signIn argument. With the server stopped, the screen can show only
		// this cached data.
		prefs("classesPageOneData").edit().putString("10data", "{\"state\":1,\"data\":[{\"UserID\":\"1\",\"NiCheng\":\"王老师\","
				+ "\"startTime\":\"2026-11-01\",\"infoStreamID\":\"90\",\"infoStreamContent\":\"班级旧照\",\"source\":\"Android\","
				+ "\"SourceInfoStreamID\":\"0\",\"publicLevel\":\"1\",\"fileUrl\":\"http://h/upload/timenoteImage/1/20261101/90.jpg\"}]}").commit();
		prefs("schoolPageOneData").edit().putString("10data", "{\"state\":1,\"data\":[]}").commit();
		server.stop();
		SchoolPhotoActivity offline = Robolectric.setupActivity(SchoolPhotoActivity.class);
		ListView cached = (ListView) offline.findViewById(R.id.list);
		// Each image view carries its photo Map as its tag, so the cached entry's content can be
		// read back.
		assertEquals("班级旧照", ((Map<?, ?>) row((XListView) cached, 0).findViewById(R.id.iv_0).getTag()).get("infoStreamContent"));

		startServer();
		SchoolPhotoActivity feed = Robolectric.setupActivity(SchoolPhotoActivity.class);
		final XListView list = (XListView) feed.findViewById(R.id.list);
		// After the restart, a count of 4 means two data rows. Row 1's second image is INVISIBLE,
		// which shows photos are paired two per row and the last pair holds only one.
		until(() -> list.getAdapter().getCount() == 4 && feed.findViewById(R.id.ll_pb).getVisibility() == View.GONE);
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.iv_1).getVisibility());
		row(list, 0).findViewById(R.id.iv_0).performClick();
		// Idling the main looper runs the click's posted work before the started activity is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent detail = shadowOf(feed).getNextStartedActivity();
		assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", ((Map<?, ?>) detail.getSerializableExtra("msgData")).get("infoStreamID"));
	}

	@Test
	public void refreshAfterLoadingMoreShowsTheFirstPageAgain() throws Exception {
		signIn("1", "2", "10");
		// Adds twenty photos for user 1, so the album's first page shows 20 rows and a pull-up
		// brings it to 22.
		for (int day = 1; day <= 20; day++) {
			server.addPhoto("1", "10", String.format("2026-11-%02d", day), "照片" + day, "1", new org.json.JSONArray(),
					server.files.get("upload/1/header/header48x48.jpg"), "0");
		}
		ClassesPhotoActivity album = Robolectric.setupActivity(ClassesPhotoActivity.class);
		final XListView list = (XListView) album.findViewById(R.id.list);
		until(() -> rows(list) == 20);
		pullUp(list);
		until(() -> rows(list) == 22);
		// ll_refresh must drop the extra pages and show only the first 20 rows again.
		album.findViewById(R.id.ll_refresh).performClick();
		until(() -> rows(list) == 20 && album.findViewById(R.id.ll_pb).getVisibility() == View.GONE);

		SchoolPhotoActivity feed = Robolectric.setupActivity(SchoolPhotoActivity.class);
		final XListView pairs = (XListView) feed.findViewById(R.id.list);
		// The school feed shows 10 rows, and one more after pull-up. Tapping tv_school must bring
		// it back to 10.
		until(() -> rows(pairs) == 10 && feed.findViewById(R.id.ll_pb).getVisibility() == View.GONE);
		pullUp(pairs);
		until(() -> rows(pairs) == 11);
		feed.findViewById(R.id.tv_school).performClick();
		until(() -> rows(pairs) == 10 && feed.findViewById(R.id.ll_pb).getVisibility() == View.GONE);
	}

	/**
	 * Signs in as uid and opens one photo's detail. More than two adapter entries means at least
	 * one data row has loaded beyond the header and footer.
	 */
	private PhotoDetailActivity detail(String uid, String photo) throws Exception {
		signIn(uid, "0", "10");
		HashMap<String, String> msgData = new HashMap<String, String>();
		msgData.put("infoStreamID", photo);
		final PhotoDetailActivity detail = Robolectric.buildActivity(PhotoDetailActivity.class, new Intent()
				.putExtra("type", "0").putExtra("sourceType", "0").putExtra("msgData", msgData)).setup().get();
		until(() -> ((ListView) detail.findViewById(R.id.detail_xlistview)).getAdapter().getCount() > 2);
		return detail;
	}

	@Test
	public void photoDetailIsLikedOnceAndCommented() throws Exception {
		final PhotoDetailActivity detail = detail("2", "1");
		XListView list = (XListView) detail.findViewById(R.id.detail_xlistview);
		assertEquals("王老师", text(row(list, 0), R.id.m_author));
		// For a photo owned by someone else, bottom_more likes it. A second like, even from a new
		// screen, must be refused with a toast.
		detail.findViewById(R.id.bottom_more).performClick();
		until(() -> ShadowToast.showedToast("评分成功"));
		PhotoDetailActivity later = detail("2", "1");
		later.findViewById(R.id.bottom_more).performClick();
		assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());

		later.findViewById(R.id.bottom_comment).performClick();
		ShadowActivity shadow = shadowOf(later);
		// The comment writer is started for a result with type 2. Its result is passed back by
		// hand through receiveResult.
		Intent writer = shadow.getNextStartedActivityForResult().intent;
		assertEquals("2", writer.getStringExtra("type"));
		final MyFriendsSendMsgActivity write = Robolectric.buildActivity(MyFriendsSendMsgActivity.class, writer).setup().get();
		((android.widget.EditText) write.findViewById(R.id.send_text)).setText("好可爱");
		write.findViewById(R.id.top_send).performClick();
		until(() -> write.isFinishing());
		shadow.receiveResult(writer, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		final XListView comments = (XListView) later.findViewById(R.id.detail_xlistview);
		// After the result, the list reloads with the photo in row 0 and the new comment in row 1.
		until(() -> rows(comments) == 2);
		assertEquals("好可爱", text(row(comments, 1), R.id.detail_title));
	}

	@Test
	public void ownerDeletesThePhotoEverywhere() throws Exception {
		signIn("1", "2", "10");
		MyPhotoActivity album = Robolectric.setupActivity(MyPhotoActivity.class);
		until(() -> rows((XListView) album.findViewById(R.id.list)) == 2);
		PhotoDetailActivity detail = detail("1", "2");
		// For the owner, bottom_more opens a popup whose delete button removes the photo. The
		// detail screen then finishes with RESULT_OK.
		detail.findViewById(R.id.bottom_more).performClick();
		popup().getContentView().findViewById(R.id.btn_delete).performClick();
		until(() -> "删除成功...".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// The photo must be gone both on the server and from the local cache.
		assertEquals(2, server.photos.size());
		assertEquals(1, DBContextApplication.getDBcApplication().getPhotoData("1", 1, 20).size());
	}

	@Test
	public void photoIsSharedAndOpensInTheGallery() throws Exception {
		// DataSave holds the gallery list with photo 2 first and photo 1 second, so opening photo
		// 1 must select gallery position 1.
		java.util.List<Map<String, String>> album = new java.util.ArrayList<Map<String, String>>();
		for (String id : new String[] { "2", "1" }) {
			Map<String, String> photo = new HashMap<String, String>();
			photo.put("infoStreamID", id);
			photo.put("fileUrl", server.base + "upload/timenoteImage/1/20261201/" + id + ".jpg");
			album.add(photo);
		}
		DataSave.setmList(album);
		final PhotoDetailActivity detail = detail("2", "1");
		until(() -> detail.findViewById(R.id.image_load).getVisibility() == View.GONE);
		// Sharing must wrap an ACTION_SEND intent in a chooser.
		detail.findViewById(R.id.bottom_forward).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		XListView list = (XListView) detail.findViewById(R.id.detail_xlistview);
		row(list, 0).findViewById(R.id.detail_image).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent open = shadowOf(detail).getNextStartedActivityForResult().intent;
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
		Gallery pages = (Gallery) gallery.findViewById(R.id.gallery);
		assertEquals(1, pages.getSelectedItemPosition());
		// Tapping a gallery page must return that page's Map as msgData in the result.
		pages.performItemClick(null, 1, 1);
		assertEquals("1", ((Map<?, ?>) shadowOf(gallery).getResultIntent().getSerializableExtra("msgData")).get("infoStreamID"));
	}

	@Test
	public void laterCommentPagesFollowTheFirst() throws Exception {
		// Posts 21 comments through ServiceUtil.getServiceXML, each as one JSON string in arg0.
		// The Context is null, which is fine because getServiceXML does not use it.
		for (int i = 1; i <= 21; i++) {
			com.lorberia.Kindergarten.util.ServiceUtil.getServiceXML(server.base, ParameterUtil.webWs_time, "version1InfoComment",
					java.util.Collections.singletonList(new org.json.JSONObject().put("uid", "2").put("keyType", "1").put("keyOpUid", "1")
							.put("keyTitle", "").put("keyContent", "评论" + i).put("keyDataId", "1").put("keyGrade", "")
							.put("keyNumRe", "0").toString()), null);
		}
		PhotoDetailActivity detail = detail("2", "1");
		final XListView list = (XListView) detail.findViewById(R.id.detail_xlistview);
		// Row 0 is the photo and rows 1 to 20 are the first comments in posting order. The pull-up
		// appends the 21st.
		until(() -> rows(list) == 21);
		pullUp(list);
		until(() -> rows(list) == 22);
		assertEquals("评论1", text(row(list, 1), R.id.detail_title));
		assertEquals("评论21", text(row(list, 21), R.id.detail_title));
	}

	/** The local copy under folder of the photo at url. */
	private static File cached(String folder, String url) {
		// Keeps the text after the last slash of url and appends it to folder as is, so folder
		// must end with a separator.
		return new File(folder + url.substring(url.lastIndexOf('/') + 1));
	}

	@Test
	public void recycledRowsShowOnlyTheirOwnPictures() throws Exception {
		byte[] picture = server.files.get("upload/1/header/header48x48.jpg");
		List<Map<String, String>> photos = new java.util.ArrayList<Map<String, String>>();
		for (int i = 0; i < 4; i++) {
			String url = server.addPhoto("1", "10", "2026-11-01", "照片" + i, "1", new org.json.JSONArray(), picture, "0").getString("fileUrl");
			// Deletes both cached copies, so each image must be loaded afresh unless the test
			// places one.
			cached(ParameterUtil.listImg, url).delete();
			cached(ParameterUtil.detailImgPath, url).delete();
			Map<String, String> photo = new HashMap<String, String>();
			photo.put("fileUrl", url);
			photos.add(photo);
		}
		// A small 20-pixel image is placed only in the list cache for photo 2 and in the detail
		// cache for photo 1. This lets the checks tell cached images from downloaded ones by
		// intrinsic width.
		java.awt.image.BufferedImage small = new java.awt.image.BufferedImage(20, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
		new File(ParameterUtil.listImg).mkdirs();
		new File(ParameterUtil.detailImgPath).mkdirs();
		javax.imageio.ImageIO.write(small, "jpg", cached(ParameterUtil.listImg, photos.get(2).get("fileUrl")));
		SchoolAdapter pairs = new SchoolAdapter(RuntimeEnvironment.getApplication(), photos, new android.os.Handler(), 480, 800);
		View pair = pairs.getView(0, null, null);
		// The same row view is reused for position 1 while position 0's loads may still be
		// running. Its first image is photo 2, so it must end up showing the 20-pixel cached
		// image.
		pairs.getView(1, pair, null);
		javax.imageio.ImageIO.write(small, "jpg", cached(ParameterUtil.detailImgPath, photos.get(1).get("fileUrl")));
		DataSave.setmList(photos);
		GalleryAdapter pages = new GalleryAdapter(RuntimeEnvironment.getApplication(), "0");
		View page = pages.getView(0, null, null);
		// A gallery page is reused the same way. Its image container must hold a single child,
		// even after another getView.
		pages.getView(1, page, null);
		final File first = cached(ParameterUtil.detailImgPath, photos.get(0).get("fileUrl"));
		final File second = cached(ParameterUtil.listImg, photos.get(1).get("fileUrl"));
		// Waits until the downloads begun for the recycled views have written full files. It then
		// allows time for pending work and runs the main looper before checking.
		until(() -> first.length() == picture.length && second.length() == picture.length);
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(20, ((android.widget.ImageView) pair.findViewById(R.id.iv_0)).getDrawable().getIntrinsicWidth());
		android.view.ViewGroup images = (android.view.ViewGroup) page.findViewById(R.id.rel_img);
		assertEquals(1, images.getChildCount());
		pages.getView(1, page, null);
		assertEquals(1, images.getChildCount());
	}

	@Test
	public void feedPhotoGivesTheGalleryTheFullImage() throws Exception {
		signIn("2", "0", "10");
		HashMap<String, String> msgData = new HashMap<String, String>();
		msgData.put("infoStreamID", "3");
		final PhotoDetailActivity detail = Robolectric.buildActivity(PhotoDetailActivity.class, new Intent()
				.putExtra("type", "1").putExtra("sourceType", "3").putExtra("msgData", msgData)).setup().get();
		// With sourceType 3, the gallery list in DataSave must hold one photo Map with two keys,
		// whose fileUrl ends in the expected detailImage path.
		until(() -> DataSave.getsourceType() == 3);
		assertEquals(1, DataSave.getmList().size());
		assertEquals(2, DataSave.getmList().get(0).size());
		assertTrue(DataSave.getmList().get(0).get("fileUrl").endsWith("/upload/detailImage/3/20261203/3.jpg"));
	}
}
