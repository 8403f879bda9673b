package com.solmeza.flyinghorse.travels;

import static com.solmeza.flyinghorse.testing.Views.find;
import static com.solmeza.flyinghorse.testing.Views.text;
import static com.solmeza.flyinghorse.testing.Views.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateActivity;
import com.bellebex.ultimatefram.ui.UltimateRecyclerFrag;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.home.MuseumActivity;
import com.solmeza.flyinghorse.home.StadiumAlbumActivity;
import com.solmeza.flyinghorse.login.LoginActivity;
import com.solmeza.flyinghorse.person.UserAgreementActivity;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Photos;
import com.solmeza.flyinghorse.testing.Session;
import com.solmeza.flyinghorse.testing.Ui;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The old travel screens: the travel home (TravelsFrag, hosted by TravelsActivity through the framework's jump
 * extras, as its menu hosts the lists), venue pages, travel notes with the rich editor, shares.
 */
@RunWith(AppTestRunner.class)
public class TravelTest {
    /**
     * The Robolectric application, used only as the context of the intents that host() builds.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Checks the travel home's mixed list (tips and notes in one adapter, told apart by which
     * block is visible) and two of its grid menu entries, each opening its own screen.
     */
    @Test
    public void travelHomeListsNotesAndTipsAndOpensItsMenu() {
        TravelsActivity home = host(TravelsFrag.class);
        TravelsFrag frag = fragment(home, TravelsFrag.class);
        // The rows arrive from a request on another thread; four rows means both tips and notes
        // are in, and waitUntil idles the main looper so the posted answer can land.
        Ui.waitUntil("travel home", () -> frag.getReloadAbsListView().getAdapter().getCount() == 4);
        ListAdapter rows = frag.getReloadAbsListView().getAdapter();
        // getView with a null convert view inflates and binds a fresh row, so its fields can be
        // read without laying out the list itself.
        View tip = rows.getView(1, null, frag.getReloadAbsListView());
        View note = rows.getView(3, null, frag.getReloadAbsListView());
        assertEquals(View.VISIBLE, tip.findViewById(R.id.lin_strategy).getVisibility());
        assertEquals("天门山一日游攻略", text(tip, R.id.tv_title_strategy));
        assertEquals(View.VISIBLE, note.findViewById(R.id.lin_travels).getVisibility());
        assertEquals("三月的天门山", text(note, R.id.tv_title_travels));

        GridView menu = frag.getView().findViewById(R.id.gv);
        // Only position and id reach the grid's item listener, so a null view is enough; position
        // 0 is the tips entry, as the next lines check.
        menu.performItemClick(null, 0, 0);
        // The home screen stays alive, so the same grid can be clicked again below for the second
        // entry.
        TravelsActivity tips = next(home, TravelsActivity.class);
        TravelsStrategyFrag tipList = fragment(tips, TravelsStrategyFrag.class);
        Ui.waitUntil("tips", () -> tipList.getAdapter().getAdapterItemCount() == 2);
        // Tip list items are maps, read here by their "title" key.
        assertEquals("天门山一日游攻略", ((Map<?, ?>) tipList.getAdapter().getItem(0)).get("title"));

        menu.performItemClick(null, 1, 1);
        TrafficGuideActivity traffic = next(home, TrafficGuideActivity.class);
        // The address is filled only after the traffic page's request answers, so an empty text
        // means not loaded yet.
        Ui.waitUntil("traffic", () -> text(traffic.getWindow().getDecorView(), R.id.tv_address).length() > 0);
        assertEquals("湖南省张家界市永定区天门路1号", text(traffic.getWindow().getDecorView(), R.id.tv_address));
    }

    /**
     * Follows a hot scene from the travel home to the venue page, then to the venue's notes list
     * and one note's detail.
     */
    @Test
    public void hotSceneOpensItsVenueWithRelatedNotesAndTips() {
        TravelsActivity home = host(TravelsFrag.class);
        RecyclerView hot = fragment(home, TravelsFrag.class).getView().findViewById(R.id.hor_recyclerView);
        // The horizontal list gets its adapter only once its data is in, so a null adapter means
        // still loading.
        Ui.waitUntil("hot scenes", () -> hot.getAdapter() != null);
        // Without a layout pass the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition would return null.
        layOut(hot);
        hot.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lin_hot).performClick();
        StadiumActivity1 venue = next(home, StadiumActivity1.class);
        View page = venue.getWindow().getDecorView();
        // The name and both related sections fill in separately; waiting on all three keeps the
        // assertions from meeting a half-filled page.
        Ui.waitUntil("venue", () -> page.findViewById(R.id.lin_travels_correlation).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.lin_strategy_correlation).getVisibility() == View.VISIBLE
                && text(page, R.id.tv_museum_name).length() > 0);
        assertEquals("天门山景区", text(page, R.id.tv_museum_name));
        page.findViewById(R.id.tv_buysoon).performClick();
        // Only the started class is checked; getNextStartedActivity also takes this intent off the
        // venue's queue, so the next call to next(venue, ...) sees the notes list instead.
        assertEquals(MuseumActivity.class.getName(), shadowOf(venue).getNextStartedActivity().getComponent().getClassName());

        page.findViewById(R.id.tv_travels_more).performClick();
        TravelsActivity notes = next(venue, TravelsActivity.class);
        TravelNotesFrag list = fragment(notes, TravelNotesFrag.class);
        // The venue has exactly one related note, matching the "1" shown on the older venue page
        // below.
        Ui.waitUntil("the venue's notes", () -> list.getAdapter().getAdapterItemCount() == 1);
        layOut(list.getRecyclerView());
        list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        // The note detail is looked up in the notes host's own fragment manager, so no new screen
        // is built here.
        Ui.waitUntil("note detail", () -> loadedData(notes).contains("云雾中的玻璃栈道"));
    }

    /**
     * The older venue page: its header fields, a related note opening in UserAgreementActivity,
     * and its picture entry opening the album with the venue id.
     */
    @Test
    public void oldVenuePageShowsTheStadiumAndOpensItsAlbum() {
        // actionStart needs a context to start from; a bare Activity serves, and its shadow
        // records the start that next() then reads.
        Activity caller = Robolectric.setupActivity(Activity.class);
        StadiumActivity.actionStart(caller, "1");
        StadiumActivity venue = next(caller, StadiumActivity.class);
        View page = venue.getWindow().getDecorView();
        Ui.waitUntil("venue", () -> text(page, R.id.tv_stadium_name).length() > 0);
        assertEquals("天门山景区", text(page, R.id.tv_stadium_name));
        assertEquals("1", text(page, R.id.tv_travels_num));
        assertEquals(View.VISIBLE, page.findViewById(R.id.lin_strategy_correlation).getVisibility());
        RecyclerView notes = page.findViewById(R.id.recy_travels);
        layOut(notes);
        // The click goes to the lin_travels block inside the row, which holds the row's listener.
        notes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lin_travels).performClick();
        UserAgreementActivity note = next(venue, UserAgreementActivity.class);
        Ui.waitUntil("note detail", () -> loadedData(note).contains("云雾中的玻璃栈道"));

        page.findViewById(R.id.lin_pic).performClick();
        Intent album = shadowOf(venue).getNextStartedActivity();
        assertEquals(StadiumAlbumActivity.class.getName(), album.getComponent().getClassName());
        // The album receives the same venue id "1" that was passed to actionStart above.
        assertEquals("1", album.getStringExtra("supplier_scene_id"));
    }

    /**
     * Publishes a note through the whole form: title, first scene label, rich text from the editor
     * screen and one album photo as cover, then expects it first in the list.
     */
    @Test
    public void publishesATravelNoteWithRichTextAndCover() {
        // Logged out, the add button opens LoginActivity instead of the form, as
        // postingNeedsLoginAndANoteNeedsATitle shows.
        Session.login(Session.MEMBER);
        TravelsActivity host = host(TravelNotesFrag.class);
        TravelNotesFrag list = fragment(host, TravelNotesFrag.class);
        Ui.waitUntil("notes", () -> list.getAdapter().getAdapterItemCount() == 1);
        list.getView().findViewById(R.id.flexible_bar_right).performClick();
        // fragment() returns null until the form is added under its tag, which makes it usable as
        // the wait condition.
        Ui.waitUntil("note form", () -> fragment(host, ApplyTravelNoteFrag.class) != null);
        Fragment form = fragment(host, ApplyTravelNoteFrag.class);
        ViewGroup labels = form.getView().findViewById(R.id.labels);
        // Labels are added to the group once their own request answers; clicking before that would
        // find no child 0.
        Ui.waitUntil("scene labels", () -> labels.getChildCount() > 0);
        ((EditText) form.getView().findViewById(R.id.et_title)).setText("雨后的天门山");
        labels.getChildAt(0).performClick();

        form.getView().findViewById(R.id.lin_rich_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(host).getNextStartedActivityForResult();
        RichEditorActivity editor = Robolectric.buildActivity(RichEditorActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_content)).setText("山顶云开雾散");
        editor.findViewById(R.id.tv_confirm).performClick();
        // The editor's result code and intent are handed to the host by hand; this is what runs
        // the form's result handling and switches its label to "编辑".
        shadowOf(host).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("编辑", text(form.getView(), R.id.tv_write_type));

        addPhotoFromAlbum(host, form);
        form.getView().findViewById(R.id.tv_publish).performClick();
        // Both conditions are needed: a count of 2 alone could still be the list before it
        // re-sorts, so the new title must also be at position 0.
        Ui.waitUntil("published note on top", () -> list.getAdapter().getAdapterItemCount() == 2
                && "雨后的天门山".equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("title")));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The cover must name a file on the server, checked only by the word "upload" in the
        // stored image URL.
        assertTrue(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(0)).get("image")).contains("upload"));
    }

    @Test
    public void sharesListDeletesOwnPost() throws Exception {
        String token = Session.login(Session.MEMBER);
        // The share is posted straight to the backend with the token, so the list holds one post
        // of this member to delete.
        Session.post("/tweet/add", "token=" + token + "&text=" + Session.encode("我的分享"));
        TravelsActivity host = host(DynamicFrag.class);
        DynamicFrag list = fragment(host, DynamicFrag.class);
        Ui.waitUntil("shares", () -> list.getAdapter().getAdapterItemCount() == 3);
        layOut(list.getRecyclerView());
        // Row 0 holds the share just posted, the one whose delete button belongs to this member.
        list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete needs the server's answer before the row goes, hence a wait rather than an
        // immediate count check.
        Ui.waitUntil("own share deleted", () -> list.getAdapter().getAdapterItemCount() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Both add buttons send a logged-out user to login; once logged in, a form whose editor was
     * left by its back button keeps "添加" and refuses to publish without a title.
     */
    @Test
    public void postingNeedsLoginAndANoteNeedsATitle() {
        TravelsActivity shares = host(DynamicFrag.class);
        fragment(shares, DynamicFrag.class).getView().findViewById(R.id.flexible_bar_right).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(shares).getNextStartedActivity().getComponent().getClassName());
        TravelsActivity notes = host(TravelNotesFrag.class);
        fragment(notes, TravelNotesFrag.class).getView().findViewById(R.id.flexible_bar_right).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());

        Session.login(Session.MEMBER);
        fragment(notes, TravelNotesFrag.class).getView().findViewById(R.id.flexible_bar_right).performClick();
        Ui.waitUntil("note form", () -> fragment(notes, ApplyTravelNoteFrag.class) != null);
        View form = fragment(notes, ApplyTravelNoteFrag.class).getView();
        // the form's labels arrive on their own: waited for, so that they are not laid out after the test
        Ui.waitUntil("scene labels", () -> ((ViewGroup) form.findViewById(R.id.labels)).getChildCount() > 0);
        form.findViewById(R.id.lin_rich_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(notes).getNextStartedActivityForResult();
        RichEditorActivity editor = Robolectric.buildActivity(RichEditorActivity.class, edit.intent).setup().get();
        // Leaving the editor by its back button still yields a result, which must not mark the
        // content as written.
        editor.findViewById(R.id.tv_back).performClick();
        shadowOf(notes).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("添加", text(form, R.id.tv_write_type));
        form.findViewById(R.id.tv_publish).performClick();
        // No wait is needed: the missing title is caught on the click itself, before any request.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Eleven notes added to the one seeded make 12; the list shows a first page of 10, keeps 10
     * after a pull refresh, and loads the remaining 2 when scrolled to its end.
     */
    @Test
    public void notesListPagesToTotalAfterARefresh() throws Exception {
        String token = Session.login(Session.MEMBER);
        for (int i = 1; i <= 11; i++) {
            Session.post("/notes/add", "token=" + token + "&title=note" + i + "&content=" + Session.encode("<p>" + i + "</p>"));
        }
        TravelsActivity host = host(TravelNotesFrag.class);
        TravelNotesFrag list = fragment(host, TravelNotesFrag.class);
        Ui.waitUntil("first page", () -> list.getAdapter().getAdapterItemCount() == 10);
        // backgroundRefresh reloads from page one; the count must stay 10 rather than grow, so the
        // paging restarts cleanly.
        list.getUltimateRecycler().backgroundRefresh();
        Ui.waitUntil("refreshed first page", () -> !list.getUltimateRecycler().isRefresh());
        assertEquals(10, list.getAdapter().getAdapterItemCount());
        scrollToEnd(list);
        // 10 from the first page plus 2 from the second reach the total of 12.
        Ui.waitUntil("all 12 notes", () -> list.getAdapter().getAdapterItemCount() == 12);
    }

    /** Hosts a travel fragment in TravelsActivity with the framework's jump extras, as TravelsFrag's menu does. */
    private TravelsActivity host(Class<? extends Fragment> fragment) {
        // WHAT_KEY set to the jump value tells the framework activity to show the fragment class
        // under WHAT_JUMP_CLASS; "have_id" is passed as "0" as the menu does.
        Intent intent = new Intent(app, TravelsActivity.class)
                .putExtra(UltimateActivity.WHAT_KEY, UltimateActivity.WHAT_KEY_FRAG_JUMP)
                .putExtra(UltimateActivity.WHAT_JUMP_CLASS, fragment)
                .putExtra("have_id", "0");
        // setup() runs the activity through create, start and resume, so the fragment is attached
        // and its view exists when the test reads it.
        return Robolectric.buildActivity(TravelsActivity.class, intent).setup().get();
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Casting null yields null, so a fragment not yet added gives null rather than an
        // exception.
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Unlike Ui.next, this does not wait: the start must already have happened, and a
        // different screen fails the assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void layOut(View view) {
        // A fixed exact size of 1080 by 1920 lets measure and layout run without a window, so
        // RecyclerViews bind holders for the rows that fit.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Scrolls a list to its last row, where the list asks for its next page. */
    public static void scrollToEnd(UltimateRecyclerFrag<?, ?> list) {
        // The adapter's last position, for example 9 with 10 items; reaching it is what lets the
        // list request its next page.
        list.getRecyclerView().scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    /** The HTML the detail page (UserAgreementFrag's web view) was last given, or "". */
    public static String loadedData(FragmentActivity activity) {
        // The detail fragment is found by its tag "UserAgreementFrag"; before it exists, or before
        // it has a view, the result is "".
        Fragment detail = activity.getSupportFragmentManager().findFragmentByTag("UserAgreementFrag");
        WebView web = detail == null || detail.getView() == null ? null : find(detail.getView(), WebView.class);
        // The shadow keeps the last loadDataWithBaseURL call; "" until the page has been given
        // HTML lets callers poll with contains().
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Adds a photo to a post form as a user does: a JPEG in the device's media store, the form's add tile, "从相册选择",
     * the framework's album (PhotoAlbumActivity) picking it and "完成", its result handed back to the form.
     */
    public static void addPhotoFromAlbum(FragmentActivity host, Fragment form) {
        Application app = RuntimeEnvironment.getApplication();
        // Camera and storage permissions are granted up front so the form's pick flow goes on to
        // the album.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The photo must be in the media store before the album opens, since the album lists what
        // it finds there.
        Photos.inMediaStore();
        GridView tiles = form.getView().findViewById(R.id.gv);
        // The add tile is the grid's last cell; with no photo yet the grid has one cell, and after
        // the pick it has two, as checked at the end.
        tiles.performItemClick(null, tiles.getCount() - 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PhotoAlbumActivity.class.getName(), pick.intent.getComponent().getClassName());

        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, pick.intent).setup().get();
        // The album's photo list is the fragment tagged "PhotoAlbumFrag"; its rows load on their
        // own, hence the wait that follows.
        UltimateRecyclerFrag<?, ?> photos = (UltimateRecyclerFrag<?, ?>) album.getSupportFragmentManager().findFragmentByTag("PhotoAlbumFrag");
        Ui.waitUntil("album photos", () -> photos.getAdapter().getAdapterItemCount() > 0);
        layOut(photos.getRecyclerView());
        photos.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        // The finish button is found by its text, read from the same string resource the album
        // uses.
        withText(photos.getView(), album.getString(R.string.text_finish)).performClick();
        assertTrue(album.isFinishing());
        // The album's result is delivered to the host by hand, which lets the form add the picked
        // photo as a tile.
        shadowOf(host).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // Two cells: the picked photo and the add tile.
        assertEquals(2, tiles.getCount());
    }
}
