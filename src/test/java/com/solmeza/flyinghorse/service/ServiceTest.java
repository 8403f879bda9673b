/*
 * Tests the service tab's question list, its phone list and the consultation flow for a signed-in
 * member. The tab is hosted by SingleActivity through frag-jump extras, and the helper waits for
 * the questions to load. Each screen the tab launches is built by the test from its launch intent,
 * since Robolectric does not start it. Toasts, dialogs and list rows are awaited with Ui.waitUntil
 * because replies arrive asynchronously. The consultation test ends by asking the backend for the
 * member's messages, which proves the deletion reached the server.
 */
package com.solmeza.flyinghorse.service;

import static com.solmeza.flyinghorse.testing.Ui.started;
import static com.solmeza.flyinghorse.testing.Views.find;
import static com.solmeza.flyinghorse.testing.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.bellebex.ultimatefram.ui.SingleActivity;
import com.bellebex.ultimatefram.ui.UltimateActivity;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Session;
import com.solmeza.flyinghorse.testing.Ui;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The old native service tab (ServiceFrag, hosted by the framework's SingleActivity through its frag-jump extras), its
 * phone list (ServiceCallActivity) and consultations (MessageConsultationActivity, MyLeaveWordsFrag), against the
 * backend stand-in.
 */
@RunWith(AppTestRunner.class)
public class ServiceTest {

    @Test
    public void serviceTabListsTheQuestionsAndOpensAnAnswer() {
        SingleActivity tab = serviceTab();
        ExpandableListView questions = tab.findViewById(R.id.expandableListView);
        // Group headers and question rows share one child index: 0 is the first group header, 1
        // and 2 are its questions, 3 is the next header.
        assertEquals("购票问题", text(questions.getChildAt(0), R.id.tv_name));
        assertEquals("如何退票？", text(questions.getChildAt(1), R.id.tv_title));
        assertEquals("入园问题", text(questions.getChildAt(3), R.id.tv_name));
        // Answers start collapsed, so the tap below has a visible change to wait for.
        assertEquals(View.GONE, questions.getChildAt(1).findViewById(R.id.tv_content).getVisibility());

        // the arrow opens that answer only
        questions.getChildAt(1).findViewById(R.id.ictv).performClick();
        Ui.waitUntil("the answer", () -> questions.getChildAt(1).findViewById(R.id.tv_content).getVisibility() == View.VISIBLE);
        assertEquals("在“我的订单”中对待使用订单申请退款。", text(questions.getChildAt(1), R.id.tv_content));
        // The next question's answer stays hidden, so only the tapped row expands.
        assertEquals(View.GONE, questions.getChildAt(2).findViewById(R.id.tv_content).getVisibility());
    }

    @Test
    public void serviceCallListsThePhonesAndDials() {
        SingleActivity tab = serviceTab();
        tab.findViewById(R.id.lin_service_call).performClick();
        // The tap only queues the phone screen, so the test builds and sets it up from the intent
        // that Ui.started returns for that class.
        ServiceCallActivity call = Robolectric.buildActivity(ServiceCallActivity.class, started(ServiceCallActivity.class)).setup().get();
        ExpandableListView phones = ((com.bellebex.ultimatefram.view.listview.ReloadExpandListView) call.findViewById(R.id.ultimate_abs_list_view))
                .getAbsListView();
        // Five rows load in total, headers and phone entries mixed, as the index checks below
        // show.
        Ui.waitUntil("the phones", () -> phones.getChildCount() == 5);
        assertEquals("景区服务", text(phones.getChildAt(0), R.id.tv_name));
        assertEquals("失物招领：", text(phones.getChildAt(2), R.id.tv_name));
        assertEquals("云顶度假酒店前台：", text(phones.getChildAt(4), R.id.tv_name));

        phones.getChildAt(2).findViewById(R.id.tv_tel).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0744-0000009", dial.getDataString());
    }

    @Test
    public void consultationIsCheckedSentListedAndDeleted() throws Exception {
        // A signed-in member owns the consultation, and the token lets the final check query that
        // member's messages.
        String token = Session.login(Session.MEMBER);
        SingleActivity tab = serviceTab();
        tab.findViewById(R.id.lin_leave_comments).performClick();
        MessageConsultationActivity ask = Robolectric.buildActivity(MessageConsultationActivity.class,
                started(MessageConsultationActivity.class)).setup().get();

        // type and text are required before anything is sent
        ask.findViewById(R.id.tv_submit).performClick();
        // With nothing chosen, the type check fails first, before the content check.
        toast("请选择您要咨询的问题类型");
        ask.findViewById(R.id.lin_type).performClick();
        // The type picker is a dialog whose ListView is found by searching its window's views. The
        // wait needs the dialog showing and its list built.
        Ui.waitUntil("the types", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class) != null);
        ListView types = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals("门票咨询", ((TextView) types.getChildAt(0)).getText().toString());
        // Position 1 is the second type; the label shown must then follow that choice.
        types.performItemClick(types.getChildAt(1), 1, 1);
        assertEquals("酒店咨询", text(ask.getWindow().getDecorView(), R.id.tv_type));
        ask.findViewById(R.id.tv_submit).performClick();
        // With a type set, the same submit now fails on the empty content.
        toast("请输入您要咨询的内容");

        ((EditText) ask.findViewById(R.id.et_content)).setText("酒店可以带宠物吗？");
        ask.findViewById(R.id.tv_submit).performClick();
        // A successful send swaps in the MyLeaveWordsFrag fragment, and the wait lasts until it
        // has a view to search.
        Ui.waitUntil("my messages", () -> ask.getSupportFragmentManager().findFragmentByTag("MyLeaveWordsFrag") != null
                && ask.getSupportFragmentManager().findFragmentByTag("MyLeaveWordsFrag").getView() != null);
        toast("提交成功");
        RecyclerView mine = ask.getSupportFragmentManager().findFragmentByTag("MyLeaveWordsFrag").getView().findViewById(R.id.ultimate_list);
        // Rows bind after the list reply arrives, so the wait lasts until the first row has its
        // question view.
        Ui.waitUntil("the message", () -> mine.getChildCount() > 0 && mine.getChildAt(0).findViewById(R.id.tv_question) != null);
        View row = mine.getChildAt(0);
        assertEquals("酒店可以带宠物吗？", text(row, R.id.tv_question));
        assertEquals("问题类型：酒店咨询", text(row, R.id.tv_type));
        assertEquals("尚未回复", text(row, R.id.tv_status));

        // delete asks first, then removes it at the server
        row.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("删除成功");
        // The backend must now report no messages for this member.
        assertTrue(Session.post("/customer/mine", "token=" + token).contains("\"total\":0"));
    }

    // ------------------------------------------------------------------ helpers

    /** The service tab with its questions loaded. */
    private static SingleActivity serviceTab() {
        // The frag-jump extras tell SingleActivity to host ServiceFrag as its only content.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleActivity.class)
                .putExtra(UltimateActivity.WHAT_KEY, UltimateActivity.WHAT_KEY_FRAG_JUMP)
                .putExtra(UltimateActivity.WHAT_JUMP_CLASS, ServiceFrag.class);
        SingleActivity tab = Robolectric.buildActivity(SingleActivity.class, intent).setup().get();
        // Five children means the question groups and their rows have loaded, which the index
        // checks in the tests rely on.
        Ui.waitUntil("the questions", () -> ((ViewGroup) tab.findViewById(R.id.expandableListView)).getChildCount() == 5);
        return tab;
    }

    /**
     * Waits until the latest toast has this exact text; a toast shown afterwards would replace it
     * and keep the wait from ending.
     */
    private static void toast(String text) {
        Ui.waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
