/*
 * Exercises the person-centre fragments hosted by PersonActivity against a backend reached through
 * Session. Each test logs in as Session.MEMBER, creates its data with Session.call or
 * backend.Store, then opens a fragment and waits for its views or list to reflect that data.
 * jump() builds the intent that hosts a given fragment, and open() hosts the fragment such an
 * intent names and finds it by its simple class name used as tag. rows() reads an
 * UltimateRecyclerFrag's adapter count, giving -1 before an adapter exists. The token field must
 * be set by the login before order() or any Session.call runs.
 */
package com.solmeza.flyinghorse.person;

import static com.solmeza.flyinghorse.testing.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.bellebex.ultimatefram.ui.UltimateRecyclerFrag;
import com.bellebex.ultimatefram.view.SwipeRefreshWebView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.home.AdActivity;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Session;
import com.solmeza.flyinghorse.testing.Ui;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "me" screens (D2) in person.PersonActivity: the person centre, coupons, feedback, own posts and notes. */
@RunWith(AppTestRunner.class)
public class MeTest {
    /**
     * Filled by Session.login at the start of each test; order() and the direct backend calls send
     * it.
     */
    private String token;

    /** An order to pay of one adult ticket, as checkout makes it, with the confirm's first voucher when useVoucher. */
    private int order(boolean useVoucher) throws Exception {
        // One ticket line in the indexed form fields the checkout endpoints take: one ticket of
        // biz_ticket_id 10100.
        String ticket = "&ticket[0][biz_ticket_id]=10100&ticket[0][ticket_number]=1";
        JSONObject confirm = Session.call(token, "/ticket/confirm", ticket);
        // The confirm answer must list at least one valid voucher, because the first one is read
        // even when useVoucher is false.
        String voucher = confirm.getJSONObject("valid_vouchers").getJSONArray("list").getJSONObject(0).getString("biz_voucher_id");
        // pay_type=2, and biz_pt_id_2 carries either the voucher id or 0 for none. The new order's
        // id is returned so callers can mark it through backend.Store.
        return Session.call(token, "/ticket/pay", ticket + "&pay_type=2&biz_visitor_id=" + confirm.getJSONObject("visitor_info").getInt("biz_visitor_id")
                + "&biz_pt_id_2=" + (useVoucher ? voucher : "0")).getJSONObject("order_info").getInt("biz_order_id");
    }

    /** The jump intent the person screens use: PersonActivity showing fragment. */
    private static Intent jump(Class<? extends Fragment> fragment) {
        // PersonActivity reads what_ultimate_key and ultimate_jump_class to decide which fragment
        // to show. The class travels as a Serializable extra.
        return new Intent(RuntimeEnvironment.getApplication(), PersonActivity.class)
                .putExtra("what_ultimate_key", "key_ultimate_frag_jump").putExtra("ultimate_jump_class", fragment);
    }

    /** Opens the screen a person row started and answers its fragment. */
    private static <T extends Fragment> T open(Intent intent, Class<T> fragment) {
        // Checks that the row asked for the expected fragment before building a host for it.
        assertEquals(fragment, intent.getSerializableExtra("ultimate_jump_class"));
        PersonActivity host = Robolectric.buildActivity(PersonActivity.class, intent).setup().get();
        // Waits until a fragment is registered under the class's simple name, which is the tag the
        // host uses.
        Ui.waitUntil(fragment.getSimpleName(), () -> host.getSupportFragmentManager().findFragmentByTag(fragment.getSimpleName()) != null);
        return fragment.cast(host.getSupportFragmentManager().findFragmentByTag(fragment.getSimpleName()));
    }

    /** A tab of my coupons (0 unused, 1 used, 2 expired). */
    private static CouponsListFrag tab(MyCouponsFrag coupons, int tab) {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so a tab's
        // fragment can be found without going through the adapter.
        return (CouponsListFrag) coupons.getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
    }

    private static int rows(UltimateRecyclerFrag list) {
        // Returning -1 before the adapter is set tells "not loaded yet" apart from a loaded but
        // empty list of 0.
        return list.getAdapter() == null ? -1 : list.getAdapter().getAdapterItemCount();
    }

    @Test
    public void personCentreShowsTheMemberAndOrderCountsAndOpensItsRows() throws Exception {
        token = Session.login(Session.MEMBER);
        // One order left unpaid and a second marked paid give exactly one order waiting to pay and
        // one waiting to use.
        order(false);
        backend.Store.markPaid(order(false));
        PersonActivity host = Robolectric.buildActivity(PersonActivity.class, jump(PersonFrag.class)).setup().get();
        View me = host.getSupportFragmentManager().findFragmentByTag("PersonFrag").getView();
        // Waits on both the member name and a count, so that both the profile and the order counts
        // have been shown.
        Ui.waitUntil("member and counts", () -> text(me, R.id.tv_name).equals("飞马体验官") && text(me, R.id.tv_wait_use).equals("1"));
        assertEquals("1", text(me, R.id.tv_wait_pay));
        // With nothing completed, the completed count is INVISIBLE, which keeps its space rather
        // than collapsing it.
        assertEquals(View.INVISIBLE, me.findViewById(R.id.tv_completed).getVisibility());
        // Loading the profile also stores the member type in the app_info preferences.
        assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("app_info", Context.MODE_PRIVATE).getString("s_member_type", ""));

        // The to-use row opens my orders with position "1", the to-use tab.
        me.findViewById(R.id.rl_wait_use).performClick();
        assertEquals("1", shadowOf(host).getNextStartedActivity().getStringExtra("position"));
        me.findViewById(R.id.lin_order).performClick();
        AllOrderFrag all = open(shadowOf(host).getNextStartedActivity(), AllOrderFrag.class);
        // All orders lists both orders, the paid one and the unpaid one.
        Ui.waitUntil("all orders", () -> rows(all) == 2);
        me.findViewById(R.id.lin_privacy).performClick();
        AdActivity page = Robolectric.buildActivity(AdActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebView web = ((SwipeRefreshWebView) page.findViewById(R.id.refresh_webView)).getWebView();
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The privacy row opens AdActivity on the server's privacy page. Only the prefix is
        // checked because a query string follows.
        assertTrue(loaded, loaded.startsWith(AppTestRunner.SERVER + "/privacy/privacy.html?"));

        List<String> served = new ArrayList<>();
        // Each of these three rows opens a web page. Its path is fetched from the server, and the
        // page counts only if its title matches the row's title extra and it defines getSetting.
        for (int row : new int[]{R.id.lin_my_qrcode, R.id.lin_my_ticket_fl, R.id.lin_my_horse_member}) {
            me.findViewById(row).performClick();
            Intent opened = shadowOf(host).getNextStartedActivity();
            // Stripping the server prefix leaves the path that Session.post requests.
            String body = Session.post(opened.getStringExtra("url").substring(AppTestRunner.SERVER.length()), "");
            if (body.contains("<title>" + opened.getStringExtra("title") + "</title>") && body.contains("function getSetting")) {
                served.add(opened.getStringExtra("title"));
            }
        }
        // The expected order is the order in which the rows were clicked.
        assertEquals(Arrays.asList("我的二维码", "我的返利券", "马术会所"), served);
    }

    @Test
    public void myCouponsAreListedByUseAndTheCentreListsThemAll() throws Exception {
        token = Session.login(Session.MEMBER);
        // The member holds two coupons, since the centre later lists 2. Paying with the first
        // marks it used and leaves the other unused, giving one row on each of the first two tabs.
        order(true);
        PersonActivity host = Robolectric.buildActivity(PersonActivity.class, jump(PersonFrag.class)).setup().get();
        host.getSupportFragmentManager().findFragmentByTag("PersonFrag").getView().findViewById(R.id.lin_my_ticket).performClick();
        MyCouponsFrag mine = open(shadowOf(host).getNextStartedActivity(), MyCouponsFrag.class);
        CouponsListFrag unused = tab(mine, 0);
        CouponsListFrag used = tab(mine, 1);
        Ui.waitUntil("unused and used", () -> rows(unused) == 1 && rows(used) == 1);
        RecyclerView usedList = used.getRecyclerView();
        // Row views exist only after layout, so the test waits for the first child to carry a
        // tv_time view.
        Ui.waitUntil("used row", () -> usedList.getChildCount() > 0 && usedList.getChildAt(0).findViewById(R.id.tv_time) != null);
        assertEquals("满100减20", text(usedList.getChildAt(0), R.id.tv_ticket_name));
        // A used coupon shows its use time under this prefix.
        assertTrue(text(usedList.getChildAt(0), R.id.tv_time).startsWith("使用时间:"));

        host.getSupportFragmentManager().findFragmentByTag("PersonFrag").getView().findViewById(R.id.lin_ticket).performClick();
        CouponsFrag centre = open(shadowOf(host).getNextStartedActivity(), CouponsFrag.class);
        // The coupon centre lists the member's coupons regardless of use, so both appear.
        Ui.waitUntil("all coupons", () -> rows(centre) == 2);

        // eleven coupons: after a refresh, loading more still fetches the second page
        backend.Store.giveVouchers(Session.MEMBER, 801, 9);
        centre.backgroundRefresh();
        // A page holds 10 rows, so after the refresh only the first page is shown.
        Ui.waitUntil("first page", () -> rows(centre) == 10);
        // Reaching exactly 11 shows that the one remaining coupon was appended, without repeating
        // rows from the first page.
        centre.loadMore(0, 0);
        Ui.waitUntil("second page", () -> rows(centre) == 11);
    }

    @Test
    public void feedbackIsSentListedAndDeleted() throws Exception {
        token = Session.login(Session.MEMBER);
        FeedbackFrag feedback = open(jump(FeedbackFrag.class), FeedbackFrag.class);
        View form = feedback.getView();
        ((TextView) form.findViewById(R.id.et_content)).setText("希望增加夜游场次");
        ((TextView) form.findViewById(R.id.et_tel)).setText("13800138000");
        // Submitting without a type is refused with a toast.
        form.findViewById(R.id.tv_submit).performClick();
        Ui.waitUntil("type asked for", () -> "请选择您要反馈的意见类型".equals(ShadowToast.getTextOfLatestToast()));
        form.findViewById(R.id.lin_type).performClick();
        Ui.waitUntil("types", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Picking item 1 of the type list fills the type label with that item's text.
        assertEquals("问题反馈", text(form, R.id.tv_type));
        form.findViewById(R.id.tv_submit).performClick();
        Ui.waitUntil("sent", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

        // After a successful submit the same activity shows MyFeedbackFrag, found there by its
        // tag.
        MyFeedbackFrag mine = (MyFeedbackFrag) feedback.getActivity().getSupportFragmentManager().findFragmentByTag("MyFeedbackFrag");
        Ui.waitUntil("my feedback", () -> rows(mine) == 1 && mine.getRecyclerView().getChildCount() > 0);
        View row = mine.getRecyclerView().getChildAt(0);
        assertEquals("希望增加夜游场次", text(row, R.id.tv_question));
        assertEquals("尚未回复", text(row, R.id.tv_status));
        assertEquals("问题类型：问题反馈", text(row, R.id.tv_type));
        // Delete asks for confirmation first; pressing the dialog's positive button is what
        // removes the entry.
        row.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil("deleted", () -> rows(mine) == 0);
        // The backend must report no feedback as well, not only the list on screen.
        assertEquals(0, Session.call(token, "/feedback/mine", "").getInt("total"));
    }

    @Test
    public void ownPostsAndNotesAreListedAndANoteDeleted() throws Exception {
        token = Session.login(Session.MEMBER);
        // Values pass through Session.encode because they are appended to the parameter string.
        Session.call(token, "/tweet/add", "&text=" + Session.encode("今天的天门山云海"));
        Session.call(token, "/notes/add", "&title=" + Session.encode("两天玩转天门山") + "&content=" + Session.encode("<p>第一天</p>") + "&supplier_scene_id=1");

        // Posts and notes are separate lists, and each should show only its own item.
        MyDynamicFrag posts = open(jump(MyDynamicFrag.class), MyDynamicFrag.class);
        Ui.waitUntil("my post", () -> rows(posts) == 1);

        MyTravelNotesFrag notes = open(jump(MyTravelNotesFrag.class), MyTravelNotesFrag.class);
        Ui.waitUntil("my note", () -> rows(notes) == 1 && notes.getRecyclerView().getChildCount() > 0);
        // The row is read only after the wait confirmed that the list has a laid-out child.
        View row = notes.getRecyclerView().getChildAt(0);
        assertEquals("两天玩转天门山", text(row, R.id.tv_title_travels));
        row.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion must show as the list emptying, and as the backend total dropping to 0.
        Ui.waitUntil("note deleted", () -> rows(notes) == 0);
        assertEquals(0, Session.call(token, "/notes/mine", "").getInt("total"));
    }
}
