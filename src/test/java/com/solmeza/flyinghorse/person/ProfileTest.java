/*
 * Drives the profile and settings screens end to end for the seeded member. Each test opens a
 * screen by routing a link and building whatever activity the router started. It then acts on that
 * screen's views and checks both what the screen shows and the member record the backend returns
 * through Session. Ui.waitUntil holds each step until a toast or loaded text appears, because
 * server replies land later. Dialogs, popups and launched activities are reached through
 * Robolectric shadows. The token saved before each test lets the assertions query the backend
 * directly, apart from anything the app displays.
 */
package com.solmeza.flyinghorse.person;

import static com.solmeza.flyinghorse.testing.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.view.SwipeRefreshWebView;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.main.MainActivity;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Photos;
import com.solmeza.flyinghorse.testing.Session;
import com.solmeza.flyinghorse.testing.Ui;
import com.solmeza.flyinghorse.util.ArouterUriKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My data (profile, avatar, password) and settings (about, cache, log out, delete account), from their routes. */
@RunWith(AppTestRunner.class)
public class ProfileTest {
    /**
     * One application object serves the helpers: the activity launch queue, granted permissions,
     * the cache directory and the shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private String token;

    /**
     * Every test starts signed in as the seeded member. The token kept here is used only for
     * direct backend calls, such as reading the member record or proving it was revoked.
     */
    @Before
    public void signedIn() {
        token = Session.login(Session.MEMBER);
    }

    @Test
    public void myDataShowsAndSavesNicknameNameSexBirthday() throws Exception {
        // The values below are the seed's: the phone shown is the member's login, the sex is male
        // and the birthday is fixed.
        FragmentActivity data = myData();
        assertEquals(Session.MEMBER, text(data, R.id.tv_phone));
        assertEquals(data.getString(R.string.text_man), text(data, R.id.tv_sex));
        assertEquals("1990-03-07", text(data, R.id.tv_birth));

        ((EditText) data.findViewById(R.id.et_nickname)).setText("新昵称");
        ((EditText) data.findViewById(R.id.et_name)).setText("张飞马");
        data.findViewById(R.id.lin_sex).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals(data.getString(R.string.text_unknow), text(data, R.id.tv_sex));
        // A birthday in 2099 is in the future, so the screen must refuse it with a toast and keep
        // the old date.
        pickBirthday(data, 2099, Calendar.JANUARY, 1);
        Ui.waitUntil("future refused", () -> "好像还没出生!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1990-03-07", text(data, R.id.tv_birth));
        pickBirthday(data, 1985, Calendar.JUNE, 15);
        assertEquals("1985-06-15", text(data, R.id.tv_birth));

        data.findViewById(R.id.tv_save).performClick();
        Ui.waitUntil("saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the saved record straight from the backend, so the check does not rely on the
        // screen's own copy.
        JSONObject member = Session.call(token, "/member/index", "");
        assertEquals("新昵称", member.getString("member_nickname"));
        assertEquals("张飞马", member.getString("name"));
        assertEquals("4", member.getString("member_sex"));
        // The picked date comes back with a midnight time part appended.
        assertEquals("1985-06-15 00:00:00", member.getString("member_birthday"));
        // Reopening the route loads the profile again from the server, which proves the change
        // survives a fresh screen.
        FragmentActivity reloaded = open("FeiMa://push/MydetailVC");
        Ui.waitUntil("profile reloaded", () -> "新昵称".equals(text(reloaded, R.id.et_nickname)));
        assertEquals("张飞马", text(reloaded, R.id.et_name));
        assertEquals(data.getString(R.string.text_unknow), text(reloaded, R.id.tv_sex));
    }

    @Test
    public void avatarPickedFromAlbumIsUploadedAndSaved() throws Exception {
        // Puts exactly one photo in the media store, which is why the album below waits for a
        // single grid cell.
        String photo = Photos.inMediaStore();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        FragmentActivity data = myData();
        data.findViewById(R.id.iv_portrait).performClick();
        // Tapping the portrait asks for permissions. The test then grants CAMERA at the app level
        // and answers the activity's request as granted, so the chooser dialog opens.
        ShadowActivity.PermissionsRequest asked = shadowOf(data).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        data.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // This intent both builds the album screen and later matches the result to the request the
        // profile screen made.
        Intent pick = shadowOf(data).getNextStartedActivity();
        Activity album = Robolectric.buildActivity(PhotoAlbumActivity.class, pick).setup().get();
        RecyclerView grid = ((UltimateRecyclerView) album.findViewById(R.id.ultimate_recycler_view)).mRecyclerView;
        Ui.waitUntil("album lists the photo", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        assertTrue(album.isFinishing());
        // A tap first finishes with the pick, then closes with a cancel: a device keeps the first result, Robolectric
        // the last, so hand on the pick as the device does.
        Intent picked = new Intent().putStringArrayListExtra(PhotoAlbumActivity.PICK_IMG, new ArrayList<>(List.of(photo)));
        shadowOf(data).receiveResult(pick, Activity.RESULT_OK, picked);
        // The upload shows a progress dialog. It is captured now so the wait below watches this
        // same dialog close.
        Dialog progress = ShadowDialog.getLatestDialog();
        Ui.waitUntil("uploaded", () -> !progress.isShowing());
        data.findViewById(R.id.tv_save).performClick();
        Ui.waitUntil("saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = Session.call(token, "/member/index", "").getString("member_profile_image");
        // The avatar must be a URL under the backend's upload path. The URL is passed as the
        // failure message.
        assertTrue(avatar, avatar.startsWith(AppTestRunner.SERVER + "/upload/"));
        // Downloads the stored avatar and decodes it, which proves a real image was uploaded and
        // not just a path.
        try (InputStream in = new URL(avatar).openStream()) {
            assertTrue(BitmapFactory.decodeStream(in) != null);
        }
    }

    @Test
    public void changePasswordReplacesTheOldOne() throws Exception {
        FragmentActivity data = myData();
        data.findViewById(R.id.lin_change_password).performClick();
        // Runs the main looper so the password form is shown before its fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        // "000000" is not the seeded password, so the server must refuse it and the password stays
        // unchanged.
        passwords(data, "000000", "newpass1", "newpass1");
        Ui.waitUntil("wrong old password refused", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        passwords(data, Session.PASSWORD, "newpass1", "newpass1");
        Ui.waitUntil("changed", () -> data.getString(R.string.text_password_change_success).equals(ShadowToast.getTextOfLatestToast()));

        // Logs in directly against the backend: the old password now gets code 500 and the new one
        // 200.
        assertEquals(500, login(Session.PASSWORD).getInt("code"));
        assertEquals(200, login("newpass1").getInt("code"));
    }

    @Test
    public void settingsAboutClearCacheAndLogOut() throws Exception {
        // Writes 4096 zero bytes into the cache so the settings screen has a known size to report.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "cached.bin"))) {
            out.write(new byte[4096]);
        }
        FragmentActivity settings = settings();
        // 4096 bytes shows as about 4 K. The pattern accepts any two decimals so that other small
        // cache files don't break the match.
        assertTrue(text(settings, R.id.tv_cache).matches("4\\.\\d\\dK"));
        settings.findViewById(R.id.lin_clear_cache).performClick();
        assertEquals("0M", text(settings, R.id.tv_cache));
        assertEquals(0, app.getCacheDir().listFiles().length);

        settings.findViewById(R.id.lin_about_us).performClick();
        // Runs the main looper so the about page replaces the settings view before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        SwipeRefreshWebView about = settings.findViewById(R.id.refresh_webView);
        // The about page fills its WebView with loadDataWithBaseURL, so the test waits for that
        // call and then checks the HTML.
        Ui.waitUntil("about shown", () -> shadowOf(about.getWebView()).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(about.getWebView()).getLastLoadDataWithBaseURL().data.contains("飞马旅游"));
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.tv_login_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logging out must empty the stored token in the "app_info" preferences.
        assertEquals("", prefs().getString("s_token", ""));
        assertTrue(settings.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAccountThenTheStandInRefusesIt() throws Exception {
        FragmentActivity settings = settings();
        settings.findViewById(R.id.tv_user_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting signs the member out, so an empty token marks the point when the request has
        // finished.
        Ui.waitUntil("logged out", () -> prefs().getString("s_token", "").isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        assertEquals(500, login(Session.PASSWORD).getInt("code"));
        // The token from before the deletion is now rejected with 401.
        assertEquals(401, new JSONObject(Session.post("/member/index", "token=" + token)).getInt("code"));
    }

    // ------------------------------------------------------------------

    private FragmentActivity myData() {
        // Waiting for the seeded nickname makes sure the server reply has filled every field
        // before a test reads or edits one.
        FragmentActivity data = open("FeiMa://push/MydetailVC");
        Ui.waitUntil("profile shown", () -> "飞马体验官".equals(text(data, R.id.et_nickname)));
        return data;
    }

    private FragmentActivity settings() {
        return open("FeiMa://push/MinesetVC");
    }

    /**
     * Routes the link as the app does, then builds the activity the router queued, with the
     * router's own intent, through create, start and resume.
     */
    private FragmentActivity open(String link) {
        ArouterUriKey.Go(link);
        Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<FragmentActivity> cls = (Class<FragmentActivity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an assertion, so callers need no checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Month is zero-based, as Calendar.JANUARY and Calendar.JUNE show. Calendar.getInstance keeps
     * the current time of day, and only the date parts are replaced.
     */
    private static void pickBirthday(Activity data, int year, int month, int day) {
        data.findViewById(R.id.tv_birth).performClick();
        // The birthday field opens a TimePopupWindow, the latest popup the application shadow
        // recorded.
        TimePopupWindow picker = (TimePopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Calendar date = Calendar.getInstance();
        date.set(year, month, day);
        picker.setTime(date.getTime());
        picker.getContentView().findViewById(R.id.tv_submit).performClick();
    }

    /**
     * Fills the old, new and confirm fields of the change-password form, then submits.
     */
    private static void passwords(Activity screen, String old, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.et_c_password)).setText(old);
        ((EditText) screen.findViewById(R.id.et_n_password)).setText(password);
        ((EditText) screen.findViewById(R.id.et_confirm_password)).setText(confirm);
        screen.findViewById(R.id.btn_submit).performClick();
    }

    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences("app_info", Context.MODE_PRIVATE);
    }

    /**
     * Logs in straight against the backend, without the app, and returns its JSON reply; the code
     * field tells success from refusal.
     */
    private static JSONObject login(String password) throws Exception {
        return new JSONObject(Session.post("/main/login", "phone=" + Session.MEMBER + "&passwd=" + password));
    }
}
