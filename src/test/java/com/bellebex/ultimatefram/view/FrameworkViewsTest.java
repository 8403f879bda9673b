package com.bellebex.ultimatefram.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.ui.SingleActivity;
import com.bellebex.ultimatefram.ui.UltimateActivity;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenu;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.bellebex.ultimatefram.view.wheel.WheelView;
import com.solmeza.flyinghorse.home.ChoseVisitorFrag;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Ui;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The framework's views driven as a user would: a swipe list row swiped open and its menu item tapped, the date
 * wheels turned and confirmed, the iOS-style alert and list dialogs answered; and every framework layout inflating.
 */
@RunWith(AppTestRunner.class)
public class FrameworkViewsTest {

	/** The visitor swipe list with two rows of its own and its menu clicks recorded; also anchors popups and dialogs. */
	public static class Visitors extends ChoseVisitorFrag {
		final List<String> menuClicks = new ArrayList<>();

		@Override
		public void openUrl() {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (String name : new String[]{"张三", "李四"}) {
				Map<String, Object> row = new HashMap<>();
				row.put("visitor_name", name);
				rows.add(row);
			}
			getAdapter().addAllDatum(rows, true);
		}

		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			menuClicks.add("row " + position + " item " + index);
			return super.onMenuItemClick(position, menu, index);
		}
	}

	@Test
	public void swipedRowShowsItsMenuAndReportsTheTappedItem() {
		SingleActivity activity = open(Visitors.class);
		Visitors frag = (Visitors) activity.getSupportFragmentManager().findFragmentByTag("Visitors");
		ListView list = (ListView) frag.getAbsListView();
		Ui.waitUntil("rows laid out", () -> list.getChildCount() == 2 && list.getChildAt(1).getHeight() > 0);

		View row = list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int x = 260; x >= 20; x -= 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 20, y, 0));
		// the row slides left by the width of its one menu item, 85 px
		assertEquals(85, row.getScrollX());

		ArrayList<View> items = new ArrayList<>();
		row.findViewsWithText(items, "删除", View.FIND_VIEWS_WITH_TEXT);
		items.get(0).performClick();
		assertEquals("[row 1 item 0]", frag.menuClicks.toString());
	}

	@Test
	public void dateWheelsPickADayWithinTheChosenMonth() {
		SingleActivity activity = open(Visitors.class);
		List<Date> picked = new ArrayList<>();
		// as the profile screen opens it for the birthday, then the hotel screen moves it to a date
		TimePopupWindow window = UltimateService.showTimePick(activity.findViewById(android.R.id.content),
				TimePopupWindow.Type.YEAR_MONTH_DAY, (date, tag, flag) -> picked.add(date));
		Calendar start = Calendar.getInstance();
		start.set(2020, Calendar.JANUARY, 31);
		window.setTime(start.getTime());
		View content = window.getContentView();
		WheelView month = content.findViewById(R.id.month);
		WheelView day = content.findViewById(R.id.day);
		Ui.waitUntil("wheels laid out", () -> month.getHeight() > 0);

		// the month wheel turned on by one: February, the day back to the 1st
		drag(month, () -> month.getCurrentItem() == 1);
		assertEquals(1, month.getCurrentItem());
		assertEquals(0, day.getCurrentItem());
		// the day wheel turned far: it stops at the 29th, 2020 being a leap year
		drag(day, () -> false);
		assertEquals(28, day.getCurrentItem());

		content.findViewById(R.id.tv_submit).performClick();
		assertFalse(window.isShowing());
		Calendar chosen = Calendar.getInstance();
		chosen.setTime(picked.get(0));
		assertEquals("2020-2-29", chosen.get(Calendar.YEAR) + "-" + (chosen.get(Calendar.MONTH) + 1) + "-" + chosen.get(Calendar.DATE));
		// a narrower range of years keeps the year shown
		window.setRange(2000, 2050);
		content.findViewById(R.id.tv_submit).performClick();
		chosen.setTime(picked.get(1));
		assertEquals(2020, chosen.get(Calendar.YEAR));
		// shown above a view: it ends where the view begins
		View anchor = activity.findViewById(android.R.id.content);
		window.showAtTop(anchor);
		int[] top = new int[2];
		anchor.getLocationOnScreen(top);
		assertEquals(top[1] - content.getHeight(), ((WindowManager.LayoutParams) content.getRootView().getLayoutParams()).y);
	}

	@Test
	public void iosDialogsReportTheChosenButtonAndItem() {
		SingleActivity activity = open(Visitors.class);
		List<String> answers = new ArrayList<>();
		IOSAlertDialog alert = new IOSAlertDialog(activity).setTitle("提示").setMessage("确定删除吗？")
				.setOnIOSAlertClickListener((view, tag, flag) -> answers.add(((TextView) view).getText().toString()));
		alert.show();
		alert.findViewById(R.id.tv_negative).performClick();
		assertFalse(alert.isShowing());

		// the picture source list: take a photo, or choose from the album
		UltimateService.showSimpleImageListDialog(activity, (item, view, pos, tag) -> answers.add(pos + " " + item.getText()));
		Dialog list = ShadowDialog.getLatestDialog();
		ArrayList<View> found = new ArrayList<>();
		String album = activity.getString(R.string.text_choose_photo);
		Ui.waitUntil("the items shown", () -> {
			list.getWindow().getDecorView().findViewsWithText(found, album, View.FIND_VIEWS_WITH_TEXT);
			return !found.isEmpty();
		});
		found.get(0).performClick();
		assertFalse(list.isShowing());
		assertEquals("[" + ((TextView) alert.findViewById(R.id.tv_negative)).getText() + ", 1 " + album + "]", answers.toString());
	}

	@Test
	public void everyFrameworkLayoutInflates() {
		SingleActivity activity = open(Visitors.class);
		int[] layouts = {R.layout.common_request_layout, R.layout.empty_progressbar, R.layout.item_refresh_header,
				R.layout.lay_base, R.layout.lay_display_image, R.layout.lay_display_image_detail,
				R.layout.lay_ios_alert_dialog, R.layout.lay_ios_list_dialog, R.layout.lay_ios_progress_dialog,
				R.layout.lay_ios_three_linkage_dialog, R.layout.lay_load_more, R.layout.lay_material_recyclerview,
				R.layout.lay_photo_album_item, R.layout.lay_photo_album_list_item, R.layout.lay_popup_keyboard,
				R.layout.lay_popup_timepicker, R.layout.lay_simple_material_ultimate_recycle_view,
				R.layout.lay_simple_reload_gridview, R.layout.lay_simple_reload_listview,
				R.layout.lay_simple_reload_stickyheadergridview, R.layout.lay_simple_reload_swipelistview,
				R.layout.lay_simple_ultimate_refresh_recycle_view, R.layout.view_cycle_viewpager_contet,
				R.layout.view_cycle_viewpager_indicator};
		List<String> failed = new ArrayList<>();
		for (int layout : layouts) {
			try {
				LayoutInflater.from(activity).inflate(layout, new FrameLayout(activity), true);
			} catch (RuntimeException e) {
				failed.add(activity.getResources().getResourceEntryName(layout) + ": " + e);
			}
		}
		assertTrue(failed.toString(), failed.isEmpty());
	}

	/** A framework page opened in SingleActivity with the framework's jump extras. */
	private static SingleActivity open(Class<? extends Fragment> page) {
		Bundle extras = new Bundle();
		extras.putString(UltimateActivity.WHAT_KEY, UltimateActivity.WHAT_KEY_FRAG_JUMP);
		extras.putSerializable(UltimateActivity.WHAT_JUMP_CLASS, page);
		return Robolectric.buildActivity(SingleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SingleActivity.class).putExtras(extras)).setup().get();
	}

	/** Drags a wheel upwards a few pixels at a time until the condition holds (at most 2000 px), then lets go. */
	private static void drag(WheelView wheel, BooleanSupplier until) {
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() - 5;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int moved = 0; moved < 2000 && !until.getAsBoolean(); moved += 4) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, x, y -= 4, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
	}
}
