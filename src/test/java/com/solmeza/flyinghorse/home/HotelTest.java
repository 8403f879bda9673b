/*
 * Walks the hotel flows from route links. The hotel list leads to a hotel's detail screen with a
 * chosen stay, then to the room's web detail page, whose JavaScript bridge adds to the cart and
 * buys; the recommended-hotel screen shows room and season tabs. kingRoomNight recomputes the
 * seeded price of each night, so the confirm total can be checked without fixed dates. row binds
 * rows through the adapter without layout, and pick drives the date popups. The stay dates are set
 * before the room is opened so that they reach the detail page.
 */
package com.solmeza.flyinghorse.home;

import static com.solmeza.flyinghorse.home.BrowseTest.bridge;
import static com.solmeza.flyinghorse.home.BrowseTest.route;
import static com.solmeza.flyinghorse.testing.Ui.next;
import static com.solmeza.flyinghorse.testing.Ui.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import backend.Store;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Session;
import com.solmeza.flyinghorse.testing.Ui;
import com.solmeza.flyinghorse.util.ArouterUriKey;
import com.solmeza.flyinghorse.v3.activity.RecommandHotelActivity;
import com.solmeza.flyinghorse.v3.fragment.HotelRoomListFrag;
import com.solmeza.flyinghorse.v3.fragment.HotelSeasonListFrag;
import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Hotels and their rooms, from their FeiMa routes against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class HotelTest {

    /** The seeded night price of the king room (301) on day d: a set price on day 3, else the Fri/Sat or the weekday rate. */
    static BigDecimal kingRoomNight(LocalDate d) {
        // Day 3 takes precedence over the weekday rule, even when it falls on a Friday or
        // Saturday.
        if (d.equals(LocalDate.now().plusDays(3))) {
            return new BigDecimal("588.00");
        }
        // Friday and Saturday nights are weekend nights and Sunday is not; for example, a Friday
        // gives 468.00 and a Sunday gives 388.00.
        boolean weekend = d.getDayOfWeek() == DayOfWeek.FRIDAY || d.getDayOfWeek() == DayOfWeek.SATURDAY;
        return new BigDecimal(weekend ? "468.00" : "388.00");
    }

    /** Binds row position of list and returns its view, as the list does when it shows the row. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating and binding a fresh holder does not depend on layout, so a row the RecyclerView
        // has not attached can still be clicked; the returned view is outside the list's
        // hierarchy.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    static void pick(TimePopupWindow popup, LocalDate day) {
        // 10:00 in the system zone keeps the Date on the wanted calendar day whatever the zone
        // offset is; only the day matters for the stay.
        popup.setTime(Date.from(day.atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant()));
        // The submit click is what hands the time to the screen; setTime only sets the popup's own
        // value.
        popup.getContentView().findViewById(R.id.tv_submit).performClick();
    }

    @Test
    public void hotelFromItsRoutesWithTheStayPrice() {
        Session.login(Session.MEMBER);
        HotelActivity hotels = route("FeiMa://push/HomeHotelListVC", HotelActivity.class);
        HotelListFrag list = (HotelListFrag) hotels.getSupportFragmentManager().getFragments().get(0);
        // onRecycleItemClickListener is called directly with a null view, standing in for the
        // list's own item click, to open the first hotel.
        Ui.waitUntil("hotels", () -> list.getAdapter().getAdapterItemCount() == 1);
        list.onRecycleItemClickListener(list.getAdapter().getItem(0), null, 0, 0, 0);
        HotelDetailsActivity hotel = next(HotelDetailsActivity.class);
        RecyclerView rooms = hotel.findViewById(R.id.recyclerView);
        Ui.waitUntil("rooms", () -> rooms.getAdapter() != null && rooms.getAdapter().getItemCount() == 2);
        assertEquals("云顶度假酒店", hotel.tvMuseumName.getText().toString());

        // a stay of two nights over the day with its own price
        LocalDate in = LocalDate.now().plusDays(2), out = in.plusDays(2);
        hotel.findViewById(R.id.lin_start_date).performClick();
        pick(hotel.timePopupWindow, in);
        hotel.findViewById(R.id.lin_end_date).performClick();
        // Start and end each have their own popup, and both must be picked before the room is
        // opened so the detail page receives them.
        pick(hotel.timePopupWindow2, out);
        row(rooms, 0).findViewById(R.id.lin_ticket).performClick();
        TicketDetailsWebActivity detail = next(TicketDetailsWebActivity.class);
        TicketDetailsWebActivity.JavaScriptinterface page = (TicketDetailsWebActivity.JavaScriptinterface)
                bridge(detail, "\"startDay\":\"" + in + "\",\"endDay\":\"" + out + "\"");
        String stay = "{\"supplier_ticket_id\":\"301\",\"ticket_number\":1,\"start_date\":\"" + in + "\",\"end_date\":\"" + out + "\",\"day\":2}";

        // The JSON is what the page script would send; adding to the cart shows up as a badge
        // count of 1.
        page.hotelInCar(stay);
        Ui.waitUntil("cart badge", () -> "1".equals(detail.tvShopcarNum.getText().toString()));
        // Buy-now reuses the same stay with two rooms instead of one.
        page.hotelBuySoon(stay.replace("\"ticket_number\":1", "\"ticket_number\":2"));
        Intent confirm = started(MuseumConfirmActivity.class);
        assertEquals("2", confirm.getStringExtra("ticket_num"));
        assertEquals("hotel_date", confirm.getStringExtra("date"));
        assertEquals(in.toString(), confirm.getStringExtra("start_date"));
        assertEquals(out.toString(), confirm.getStringExtra("end_date"));
        // The price passed on is the sum of the two nights, not multiplied by the ticket number of
        // 2; for example, if in is a Tuesday, 388.00 + 588.00 gives "976.00".
        assertEquals(kingRoomNight(in).add(kingRoomNight(in.plusDays(1))).toPlainString(), confirm.getStringExtra("ticket_sale_price"));
    }

    @Test
    public void recommendedHotelTabsAndAFullRoom() {
        Session.login(Session.MEMBER);
        RecommandHotelActivity hotel;
        // The screen asks for the hotel before its tabs exist. On a device the reply waits for the first frame, which
        // creates them; here the backend is held until that frame has been drawn.
        synchronized (Store.class) {
            // The route, the activity setup and 100 ms of main-looper time all run inside the
            // lock, so the hotel reply can only be handled after the tab fragments exist.
            ArouterUriKey.Go("FeiMa://push/HotelListVC?supplier_scene_id=3");
            // The route only records a started intent; started fetches that intent so the same one
            // builds the activity.
            hotel = Robolectric.buildActivity(RecommandHotelActivity.class, started(RecommandHotelActivity.class)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The tabs are found by type, so the test does not rely on their order in the fragment
        // manager.
        HotelRoomListFrag roomTab = null;
        HotelSeasonListFrag seasonTab = null;
        for (Fragment f : hotel.getSupportFragmentManager().getFragments()) {
            if (f instanceof HotelRoomListFrag) {
                roomTab = (HotelRoomListFrag) f;
            } else if (f instanceof HotelSeasonListFrag) {
                seasonTab = (HotelSeasonListFrag) f;
            }
        }
        RecyclerView rooms = roomTab.getView().findViewById(R.id.recy_recommend);
        RecyclerView seasons = seasonTab.getView().findViewById(R.id.recy_recommend);
        // Scene 3 is expected to yield two rooms and one season package.
        Ui.waitUntil("tabs", () -> rooms.getAdapter().getItemCount() == 2 && seasons.getAdapter().getItemCount() == 1);

        // Item 1 is read as a raw map so that its name can be checked before it is clicked.
        Map<?, ?> family = (Map<?, ?>) ((UltimateRecycleAdapter<?>) rooms.getAdapter()).getItem(1);
        assertEquals("家庭套房", family.get("ticket_name"));
        roomTab.onRecycleItemClickListener(family, null, 1, 1, 0);
        TicketDetailsWebActivity detail = next(TicketDetailsWebActivity.class);
        TicketDetailsWebActivity.JavaScriptinterface page = (TicketDetailsWebActivity.JavaScriptinterface) bridge(detail, "\"supplier_ticket_id\":\"302\"");
        LocalDate in = LocalDate.now();
        // Three rooms are asked for while the backend reports two left, so adding to the cart is
        // refused and the refusal appears only as a toast.
        page.hotelInCar("{\"supplier_ticket_id\":\"302\",\"ticket_number\":3,\"start_date\":\"" + in + "\",\"end_date\":\"" + in.plusDays(1) + "\",\"day\":1}");
        Ui.waitUntil("refused", () -> "库存不足，仅剩2张".equals(ShadowToast.getTextOfLatestToast()));

        seasonTab.onRecycleItemClickListener(((UltimateRecycleAdapter<?>) seasons.getAdapter()).getItem(0), null, 0, 0, 0);
        // A season row's click starts the detail screen with the package id in the key extra.
        assertEquals("603", started(SeasonTicketDetailsActivity.class).getStringExtra("key"));
    }
}
