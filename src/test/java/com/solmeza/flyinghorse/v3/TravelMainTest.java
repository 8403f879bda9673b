/*
 * Drives the new travel screen under Robolectric. Each test opens TravelMainActivity through the
 * router link in open(), which also sets the activity and main fields that every other helper
 * reads, so open() must run first, directly or through showShares(). The screen's ViewPager pages
 * are found with tab(): position 0 holds strategies, 1 shares and 2 the traffic guide. Posting
 * goes through postForm(), which needs a logged-in session, and the share list is then checked for
 * the new row at the top. The expected counts assume the share list starts with two rows, so one
 * post takes it from 2 to 3.
 */
package com.solmeza.flyinghorse.v3;

import static com.solmeza.flyinghorse.testing.Views.text;
import static com.solmeza.flyinghorse.testing.Views.withText;
import static com.solmeza.flyinghorse.travels.TravelTest.addPhotoFromAlbum;
import static com.solmeza.flyinghorse.travels.TravelTest.fragment;
import static com.solmeza.flyinghorse.travels.TravelTest.layOut;
import static com.solmeza.flyinghorse.travels.TravelTest.loadedData;
import static com.solmeza.flyinghorse.travels.TravelTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.bellebex.ultimatefram.view.listview.ReloadListView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.login.LoginActivity;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Session;
import com.solmeza.flyinghorse.testing.Ui;
import com.solmeza.flyinghorse.travels.ApplyDynamicFrag;
import com.solmeza.flyinghorse.util.ArouterUriKey;
import com.solmeza.flyinghorse.v3.travels.TravelMainActivity;
import com.solmeza.flyinghorse.v3.travels.TravelMainFragment;
import com.solmeza.flyinghorse.v3.travels.fragment.ShareListFrag;
import com.solmeza.flyinghorse.v3.travels.fragment.StrategyListFrag;
import com.solmeza.flyinghorse.v3.travels.fragment.TrafficGuideFrag;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The travel screen of the new UI (route TravelsVC): strategies, shares with photos, traffic guide. */
@RunWith(AppTestRunner.class)
public class TravelMainTest {
    /**
     * Null until open() sets it; every helper below reads it.
     */
    private TravelMainActivity activity;
    /**
     * The screen's fragment inside activity, looked up by open(). Its view holds the tab buttons
     * (lin_share, lin_traffic) and the post button.
     */
    private TravelMainFragment main;

    @Test
    public void strategyTabListsTipsAndOpensOne() {
        open();
        StrategyListFrag tips = tab(0);
        // The strategy list fills after the screen opens, so its count is awaited before any row
        // is read.
        Ui.waitUntil("tips", () -> tips.getAdapter().getAdapterItemCount() == 2);
        // RecyclerView creates view holders only during layout; without this,
        // findViewHolderForAdapterPosition would return null.
        layOut(tips.getRecyclerView());
        assertEquals("天门山一日游攻略", text(tips.getRecyclerView().findViewHolderForAdapterPosition(0).itemView, R.id.tv_title));
        tips.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        // Passes once the opened tip's body text shows up in the activity's loaded data.
        Ui.waitUntil("tip detail", () -> loadedData(activity).contains("上午乘索道上山"));
    }

    @Test
    public void sharePostsTextWithAnAlbumPhoto() {
        // The login must come before showShares. postForm clicks the post button, which sends a
        // logged-out user to LoginActivity instead, as postingNeedsLoginAndSomethingToPost checks.
        Session.login(Session.MEMBER);
        ShareListFrag shares = showShares();
        Fragment form = postForm("云海日出");
        addPhotoFromAlbum(activity, form);
        withText(form.getView(), "发表").performClick();
        // The two starting rows plus the new post make 3.
        Ui.waitUntil("own share on top", () -> shares.getAdapter().getAdapterItemCount() == 3);
        // Rows are maps of the server's fields, and the newest post is expected at position 0.
        Map<?, ?> mine = (Map<?, ?>) shares.getAdapter().getItem(0);
        assertEquals("云海日出", mine.get("text"));
        // The picked album photo must come back as an uploaded image reference inside the images
        // field.
        assertTrue(String.valueOf(mine.get("images")).contains("upload"));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * After the first grant, choosing the picture source goes straight on to the camera without a
     * second tap on the tile.
     */
    @Test
    public void shareTakesACameraPhotoRightAfterTheFirstGrant() throws Exception {
        // As on a device, the shared folders lie in external storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        Session.login(Session.MEMBER);
        ShareListFrag shares = showShares();
        Fragment form = postForm("雨中栈道");
        GridView tiles = form.getView().findViewById(R.id.gv);
        // Clicking the first tile of the photo grid opens the dialog whose positive button leads
        // to the permission request.
        tiles.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks queued by the click, so the permission request is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The grant is applied twice: on the application shadow, so later permission checks pass,
        // and through onRequestPermissionsResult, so the activity goes on as after a real prompt.
        // The two-entry result array assumes exactly two permissions were asked.
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);

        // The camera writes its picture to the media store entry it is given, which a device's media store keeps
        // under the name and folder the app gave (Robolectric's adds a random suffix to the name).
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The first entry of the chooser list must start the camera for a result.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        // The newest insert is the media store entry the app made for the shot. Its relative path
        // and display name say where the camera would write.
        ContentValues entry = inserts.get(inserts.size() - 1).getContentValues();
        // Resolves against the external storage directory set at the top of the test.
        File folder = new File(Environment.getExternalStorageDirectory(), entry.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        try (OutputStream out = new FileOutputStream(new File(folder, entry.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)))) {
            // An 8×8 JPEG at quality 90 gives the app a real image to read and upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the app has to find the photo through the entry it
        // inserted itself.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The grid must hold two tiles once the taken photo is added.
        assertEquals(2, tiles.getCount());
        withText(form.getView(), "发表").performClick();
        Ui.waitUntil("own share on top", () -> shares.getAdapter().getAdapterItemCount() == 3);
        assertTrue(String.valueOf(((Map<?, ?>) shares.getAdapter().getItem(0)).get("images")).contains("upload"));
    }

    @Test
    public void trafficTabShowsTheAddressAndOpensAGuide() {
        open();
        main.getView().findViewById(R.id.lin_traffic).performClick();
        // Advances the main looper 200 ms so the page switch and its posted work finish before
        // page 2 is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View traffic = ((TrafficGuideFrag) tab(2)).getView();
        // The address loads later; an empty text means it has not arrived yet.
        Ui.waitUntil("traffic guide", () -> text(traffic, R.id.tv_address).length() > 0);
        assertEquals("湖南省张家界市永定区天门路1号", text(traffic, R.id.tv_address));
        ListView guides = ((ReloadListView) traffic.findViewById(R.id.reloadListView)).getAbsListView();
        // The list's adapter counts header views first, so position getHeaderViewsCount() is the
        // first guide row.
        View driving = guides.getAdapter().getView(guides.getHeaderViewsCount(), null, guides);
        assertEquals("自驾", text(driving, R.id.tv_title));
        // A guide starts collapsed, with its web view hidden.
        assertEquals(View.GONE, driving.findViewById(R.id.webview).getVisibility());
        driving.findViewById(R.id.lin_title).performClick();
        // Binding again onto the same view picks up the state after the title click. The expanded
        // row must show its web view.
        View opened = guides.getAdapter().getView(guides.getHeaderViewsCount(), driving, guides);
        assertEquals(View.VISIBLE, opened.findViewById(R.id.webview).getVisibility());
    }

    @Test
    public void postingNeedsLoginAndSomethingToPost() {
        showShares();
        View post = main.getView().findViewById(R.id.flexible_bar_right);
        // The post button is visible on the shares page.
        assertEquals(View.VISIBLE, post.getVisibility());
        post.performClick();
        // While logged out, the click starts the login screen instead of the form.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Session.login(Session.MEMBER);
        post.performClick();
        Ui.waitUntil("post form", () -> fragment(activity, ApplyDynamicFrag.class) != null);
        Fragment form = fragment(activity, ApplyDynamicFrag.class);
        withText(form.getView(), "发表").performClick();
        // The empty-text toast is read right after the click, without waiting.
        assertEquals("写点什么吧", ShadowToast.getTextOfLatestToast());
        ((EditText) form.getView().findViewById(R.id.et_dynamic)).setText("只有文字");
        withText(form.getView(), "发表").performClick();
        // Text without a photo is still refused, this time with the photo hint.
        Ui.waitUntil("no-photo hint", () -> "请添加一张照片".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareListPagesToTotal() throws Exception {
        String token = Session.login(Session.MEMBER);
        // Eleven posts plus the two starting rows give 13. The ASCII texts need no encoding in the
        // form body.
        for (int i = 1; i <= 11; i++) Session.post("/tweet/add", "token=" + token + "&text=share" + i);
        ShareListFrag shares = showShares();
        // The first page holds 10 rows.
        Ui.waitUntil("first page", () -> shares.getAdapter().getAdapterItemCount() == 10);
        scrollToEnd(shares);
        // The second load adds the remaining 3, reaching 13.
        Ui.waitUntil("second page", () -> shares.getAdapter().getAdapterItemCount() == 13);
        scrollToEnd(shares);
        View footer = shares.getUltimateRecycler().getLoadMoreView();
        // After a further scroll the footer switches to the no-more text, and the count must still
        // be 13.
        Ui.waitUntil("no more", () -> text(footer, R.id.tv_footer).equals(activity.getString(R.string.text_no_more)));
        assertEquals(13, shares.getAdapter().getAdapterItemCount());
    }

    @Test
    public void deleteRemovesOnlyTheConfirmedOwnShare() throws Exception {
        String token = Session.login(Session.MEMBER);
        // The Chinese text is URL-encoded for the form body.
        Session.post("/tweet/add", "token=" + token + "&text=" + Session.encode("我的分享"));
        ShareListFrag shares = showShares();
        // The two starting rows plus this post.
        Ui.waitUntil("shares", () -> shares.getAdapter().getAdapterItemCount() == 3);
        layOut(shares.getRecyclerView());
        // Row 1 is one of the starting shares. Cancelling its delete dialog must leave the list
        // unchanged.
        shares.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Row 0 is the test's own share, newest on top, and this time the deletion is confirmed.
        shares.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitUntil("own share deleted", () -> shares.getAdapter().getAdapterItemCount() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The top row is now the first starting share, which shows the cancelled row survived.
        assertEquals("今天的天门洞云海太美了！", ((Map<?, ?>) shares.getAdapter().getItem(0)).get("text"));
    }

    /** Opens the travel screen through its FeiMa link, as the H5 pages do. */
    private void open() {
        // The link is expected to start an activity. The intent recorded on the application shadow
        // is used to build that activity, and setup() runs it through to resumed.
        ArouterUriKey.Go("FeiMa://push/TravelsVC");
        activity = Robolectric.buildActivity(TravelMainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Requires the activity to have added its TravelMainFragment by the end of setup().
        main = fragment(activity, TravelMainFragment.class);
    }

    /** The post form, opened from the shares tab's post button, with its text typed. */
    private Fragment postForm(String text) {
        // Needs a logged-in session; otherwise this click opens LoginActivity and the wait below
        // never passes.
        main.getView().findViewById(R.id.flexible_bar_right).performClick();
        // The form fragment is added after the click, so it is awaited before use.
        Ui.waitUntil("post form", () -> fragment(activity, ApplyDynamicFrag.class) != null);
        Fragment form = fragment(activity, ApplyDynamicFrag.class);
        ((EditText) form.getView().findViewById(R.id.et_dynamic)).setText(text);
        return form;
    }

    private ShareListFrag showShares() {
        open();
        // The shares page is fetched right after open(), before it is shown, so its first rows can
        // be awaited here.
        ShareListFrag shares = tab(1);
        Ui.waitUntil("shares", () -> shares.getAdapter().getAdapterItemCount() > 0);
        // Only then is the shares tab selected, and 200 ms of looper time lets the pager settle
        // before the current item is checked.
        main.getView().findViewById(R.id.lin_share).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, main.vp.getCurrentItem());
        return shares;
    }

    /**
     * Finds a ViewPager page by position through an unchecked cast. A wrong T fails with
     * ClassCastException where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T tab(int position) {
        // This is the tag FragmentPagerAdapter gives each page fragment. A page that has not been
        // created yet gives null.
        return (T) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }
}
