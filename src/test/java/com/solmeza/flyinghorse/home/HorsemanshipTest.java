/*
 * Drives two screens under Robolectric. The first is the horsemanship day picker: clicking a day's
 * row turns its week label white and returns the previously picked day to dark grey, and confirm
 * then opens the order form. The second is the visitor picker fragment hosted by HomeActivity,
 * which loads the logged-in account's visitors into a reloadable list. Each test waits with
 * Ui.waitUntil for asynchronous loads before it asserts, and the week helper reads a day row's
 * label by its child position.
 */
package com.solmeza.flyinghorse.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.bellebex.ultimatefram.view.listview.ReloadListView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Session;
import com.solmeza.flyinghorse.testing.Ui;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The horsemanship booking screens (opened by their own manifest entries; local only) and the old visitor picker
 * fragment ChoseVisitorFrag (in home.HomeActivity), against the backend stand-in.
 */
@RunWith(AppTestRunner.class)
public class HorsemanshipTest {

    @Test
    public void oneDayAtATimeIsPickedAndConfirmOpensTheForm() {
        HorsemanshipActivity booking = Robolectric.buildActivity(HorsemanshipActivity.class).setup().get();
        RecyclerView days = booking.findViewById(R.id.recyclerView);
        // At least three rows must be laid out, because the test clicks the first and third rows
        // and reads their labels by child index.
        Ui.waitUntil("the days", () -> days.getChildCount() >= 3);
        assertEquals("周一", week(days, 0).getText().toString());

        days.getChildAt(0).findViewById(R.id.lin).performClick();
        Ui.waitUntil("day 1 picked", () -> week(days, 0).getCurrentTextColor() == Color.WHITE);
        days.getChildAt(2).findViewById(R.id.lin).performClick();
        Ui.waitUntil("day 3 picked", () -> week(days, 2).getCurrentTextColor() == Color.WHITE);
        // Picking day 3 moved the white label off day 1, so only one day is selected at a time;
        // 0xFF333333 is the opaque unselected colour.
        assertEquals(0xFF333333, week(days, 0).getCurrentTextColor());

        booking.findViewById(R.id.tv_confirm).performClick();
        HorsemanshipConfirmActivity form = Ui.next(HorsemanshipConfirmActivity.class);
        assertEquals("填写订单", ((TextView) form.findViewById(R.id.tv_title)).getText().toString());
        form.findViewById(R.id.ictv_back).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void visitorPickerListsTheAccountsVisitorsAndBackPicksNone() {
        Session.login(Session.MEMBER);
        // Logging in first makes the picker's request for the member account. HomeTabTest.jump
        // builds the intent that makes HomeActivity show ChoseVisitorFrag.
        HomeActivity picker = Robolectric.buildActivity(HomeActivity.class, HomeTabTest.jump(ChoseVisitorFrag.class)).setup().get();
        ListView list = ((ReloadListView) picker.findViewById(R.id.ultimate_abs_list_view)).getAbsListView();
        // The adapter is set only after the reply arrives, hence the null check before counting
        // two visitors.
        Ui.waitUntil("the visitors", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        picker.findViewById(R.id.flexible_bar_left).performClick();
        assertTrue(picker.isFinishing());
        // Leaving through the bar's back button still reports RESULT_OK, but with no data intent,
        // which is how no visitor being picked shows.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
    }

    /**
     * Child positions match adapter positions only while every row is attached and the list is not
     * scrolled.
     */
    private static TextView week(RecyclerView days, int position) {
        return days.getChildAt(position).findViewById(R.id.tv_week);
    }
}
