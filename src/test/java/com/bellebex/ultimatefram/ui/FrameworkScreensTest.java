/*
 * Drives three framework screens under Robolectric the way a user would: a paged liaison list
 * scrolled to its end and then pulled to refresh, the photo album picking images from the media
 * store up to a limit, and the image viewer paging through saved files. Each test builds its
 * activity with the intent extras a real caller passes. It then waits through Ui.waitUntil for the
 * asynchronous loads to land. Finally it checks adapter counts, footer texts, toasts and result
 * intents. Three private helpers find the viewer's pager, click a view by its text and read a
 * media-store row's file path.
 */
package com.bellebex.ultimatefram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.CompatPtrFrame;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.solmeza.flyinghorse.home.LiaisonActivity;
import com.solmeza.flyinghorse.person.LiaisonFrag;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Photos;
import com.solmeza.flyinghorse.testing.Session;
import com.solmeza.flyinghorse.testing.Ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The framework's list and image screens driven as a user drives them: a paged list (the liaison list, an
 * UltimateMaterialRecyclerFrag) scrolled to its end and pulled to refresh, the photo album picking images from the
 * media store, and the image viewer paging through images.
 */
@RunWith(AppTestRunner.class)
public class FrameworkScreensTest {

	@Test
	public void listLoadsPagesUntilTotalAndPullRefreshesFromTheFirstPage() throws Exception {
		// The token from this login is passed to every add request below, so the eleven liaisons
		// belong to the same member the list screen later loads.
		String token = Session.login(Session.MEMBER_TYPE2);
		// the member has one liaison; eleven more make two pages of ten
		for (int i = 0; i < 11; i++) {
			// Each row gets a distinct name, department and mobile. For i = 0 the mobile is
			// "1390000" + 1000, that is "13900001000", and for i = 10 it ends in 1010.
			Session.post("/liaison/add", "token=" + token + "&user_name=u" + i + "&dept_name=d" + i + "&mobile=1390000" + (1000 + i));
		}
		LiaisonActivity activity = Robolectric.buildActivity(LiaisonActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LiaisonActivity.class).putExtra("liaison_selected", "")).setup().get();
		LiaisonFrag frag = (LiaisonFrag) activity.getSupportFragmentManager().findFragmentByTag("LiaisonFrag");
		UltimateRecycleAdapter<?> adapter = (UltimateRecycleAdapter<?>) frag.getAdapter();
		// The count is polled rather than asserted once because the first page arrives
		// asynchronously; ten of the twelve liaisons fill it.
		Ui.waitUntil("first page", () -> adapter.getAdapterItemCount() == 10);

		RecyclerView list = frag.getRecyclerView();
		TextView footer = frag.getUltimateRecycler().getLoadMoreView().findViewById(R.id.tv_footer);
		// Scrolling 5000 px overshoots the ten rows and brings the load-more footer into view,
		// which requests the second page: 10 + 2 = 12 items.
		list.scrollBy(0, 5000);
		Ui.waitUntil("second page", () -> adapter.getAdapterItemCount() == 12);
		// After the second page the footer still shows the load-more text. Only the next scroll
		// switches it to the no-more text, and the item count stays at 12.
		assertEquals(activity.getString(R.string.text_load_more), footer.getText().toString());
		list.scrollBy(0, 5000);
		Ui.waitUntil("the end of the list", () -> footer.getText().toString().equals(activity.getString(R.string.text_no_more)));
		assertEquals(12, adapter.getAdapterItemCount());

		// pull down from the top: the list reloads its first page in place of what it held
		list.scrollToPosition(0);
		// The pull gesture must go to the pull-to-refresh frame, not to the RecyclerView, because
		// the frame intercepts vertical drags that start at the top of the list.
		CompatPtrFrame ptr = activity.findViewById(R.id.store_house_ptr_frame);
		// no header animation: a Scroller never finishes on Robolectric's paused clock
		ptr.setDurationToClose(0);
		ptr.setDurationToCloseHeader(0);
		// Touches dispatched before the scroll to position 0 is laid out would act on stale
		// offsets, so the pull waits until no layout is pending.
		Ui.waitUntil("laid out", () -> !list.isLayoutRequested());
		// One timestamp serves as both down time and event time for every event of the gesture.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// The finger goes down at y = 50 and moves in 50 px steps from 60 to 960, then lifts at
		// 1000. That is a 950 px pull, well past any release threshold.
		for (int y = 60; y <= 1000; y += 50) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
		// The count drops from 12 back to 10 because the refresh replaces the list with the first
		// page. !isRefresh() also waits for the frame to finish closing.
		Ui.waitUntil("refreshed", () -> adapter.getAdapterItemCount() == 10 && !ptr.isRefresh());
	}

	@Test
	public void photoAlbumListsMediaStoreImagesAndReturnsThePickedOnesUpToTheMaximum() {
		Application app = RuntimeEnvironment.getApplication();
		// Without this permission the album cannot query the media store and would list nothing.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		for (int i = 0; i < 3; i++) Photos.inMediaStore();
		// a png is listed too; a jpeg last changed two months ago is not
		ContentValues png = new ContentValues();
		png.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// dataOf reads back the file path the media store assigned to the row, which is the value
		// the album lists under KEY_IMAGE_PATH.
		String pngPath = dataOf(app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, png));
		ContentValues old = new ContentValues();
		old.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// DATE_MODIFIED is in seconds, so this is now minus 60 × 86400 = 5,184,000 s, sixty days
		// back.
		old.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000 - 60L * 24 * 3600);
		String oldPath = dataOf(app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, old));
		// as the travel-note and evaluate screens open it: room for two more images
		PhotoAlbumActivity activity = Robolectric.buildActivity(PhotoAlbumActivity.class,
				new Intent(app, PhotoAlbumActivity.class).putExtra("i_max_select", 2)).setup().get();
		PhotoAlbumFrag frag = (PhotoAlbumFrag) activity.getSupportFragmentManager().findFragmentByTag("PhotoAlbumFrag");
		// 4 = three jpegs + the png; the old jpeg is left out. Waiting for a view holder at
		// position 3 ensures every row is bound, so the clicks below find their views.
		Ui.waitUntil("images listed", () -> frag.getAdapter().getAdapterItemCount() == 4
				&& frag.getRecyclerView().findViewHolderForAdapterPosition(3) != null);
		List<Object> listed = new ArrayList<>();
		for (Map<String, Object> image : frag.getAdapter().getAdapterData()) listed.add(image.get(PhotoAlbumFrag.KEY_IMAGE_PATH));
		assertTrue(listed.contains(pngPath));
		assertFalse(listed.contains(oldPath));

		// Rows 0 and 2 are picked. The third click, on row 1, exceeds the limit of two and is
		// refused with a toast.
		for (int position : new int[]{0, 2, 1}) {
			frag.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
		}
		String atMost = activity.getString(R.string.text_f_max_images, 2);
		Ui.waitUntil("the third refused", () -> atMost.equals(ShadowToast.getTextOfLatestToast()));
		clickText(activity, activity.getString(R.string.text_finish));

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		List<Map<String, Object>> shown = frag.getAdapter().getAdapterData();
		// The result holds the paths of rows 0 and 2 in the order they were clicked, taken from
		// the adapter's own data.
		assertEquals(Arrays.asList(shown.get(0).get(PhotoAlbumFrag.KEY_IMAGE_PATH), shown.get(2).get(PhotoAlbumFrag.KEY_IMAGE_PATH)),
				shadowOf(activity).getResultIntent().getStringArrayListExtra(PhotoAlbumActivity.PICK_IMG));
	}

	@Test
	public void imageViewerShowsTheTappedImageAndPagesOn() {
		ArrayList<String> images = new ArrayList<>();
		// One 20×20 bitmap is saved under three names, giving three readable files for the viewer.
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		for (String name : new String[]{"one.png", "two.png", "three.png"}) {
			String path = ExternalFileHelper.getPath(name, true);
			ExternalFileHelper.saveBitmap(path, bitmap);
			images.add(path);
		}
		// as the rating, dynamic and share lists open it for their second image
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayImageActivity.class)
				.putExtra("c_data", images).putExtra("s_data_type", "data_list")
				.putExtra("i_load_type", UltimateImageLoaderHelper.LoadType.STORAGE.ordinal()).putExtra("i_position", 1);
		DisplayImageActivity activity = Robolectric.buildActivity(DisplayImageActivity.class, intent).setup().get();
		TextView indicator = activity.findViewById(R.id.tv_indicator);
		// findPager takes the last child of frame_content, where this screen puts its pager.
		ViewPager pager = findPager(activity.findViewById(R.id.frame_content));
		assertEquals(1, pager.getCurrentItem());
		// The indicator is one-based, so position 1 of 3 reads "2/3".
		assertEquals("2/3", indicator.getText().toString());

		pager.beginFakeDrag();
		// A leftward drag of 70% of the width passes the halfway point, so on release the pager
		// settles on the next page, position 2, which reads "3/3".
		pager.fakeDragBy(-pager.getWidth() * 0.7f);
		pager.endFakeDrag();
		Ui.waitUntil("next page", () -> pager.getCurrentItem() == 2);
		assertEquals("3/3", indicator.getText().toString());
	}

	private static ViewPager findPager(View content) {
		// The cast throws ClassCastException if the last child of the content view is not a
		// ViewPager.
		return (ViewPager) ((android.view.ViewGroup) content).getChildAt(((android.view.ViewGroup) content).getChildCount() - 1);
	}

	private static void clickText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Exactly one matching view is required. The text is the failure message, so a missing or
		// duplicated button names itself.
		assertEquals(text, 1, found.size());
		found.get(0).performClick();
	}

	/** The file path the media store gave the inserted row. */
	private static String dataOf(Uri row) {
		// DATA is the only projected column, so it is column 0. moveToFirst positions the cursor
		// on the single inserted row. Try-with-resources closes the cursor.
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(row, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
			cursor.moveToFirst();
			return cursor.getString(0);
		}
	}
}
