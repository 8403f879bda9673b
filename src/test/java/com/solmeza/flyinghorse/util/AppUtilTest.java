package com.solmeza.flyinghorse.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.bellebex.ultimatefram.view.SwipeRefreshWebView;
import com.solmeza.flyinghorse.home.NotifyActivity;
import com.solmeza.flyinghorse.main.BaseApplication;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's own helpers the screens rest on: a FeiMa link opening its routed screen with its query as extras, the
 * H5 bundle unzipped and put in place, and the ID-card, date and money rules.
 */
@RunWith(AppTestRunner.class)
public class AppUtilTest {

    @Test
    public void feiMaLinkOpensItsRoutedScreenWithTheQueryAsExtras() {
        // Path "push/NotifyVC" picks the screen; each query pair becomes a string extra,
        // percent-decoded, while the whole raw query goes in "queryStr" still encoded.
        ArouterUriKey.Go("FeiMa://push/NotifyVC?key=2&from=%E9%A6%96%E9%A1%B5");
        Intent routed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotifyActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals("2", routed.getStringExtra("key"));
        assertEquals("首页", routed.getStringExtra("from"));
        assertEquals("key=2&from=%E9%A6%96%E9%A1%B5", routed.getStringExtra("queryStr"));

        // the notice screen shows notice 2 of the backend
        NotifyActivity notice = Robolectric.buildActivity(NotifyActivity.class, routed).setup().get();
        // The notice screen's web view sits inside a SwipeRefreshWebView and is reached through
        // it.
        WebView web = ((SwipeRefreshWebView) notice.findViewById(com.solmeza.flyinghorse.R.id.refresh_webView)).getWebView();
        // The notice HTML arrives after a request, so the check polls the last loaded data for a
        // phrase of the notice.
        Ui.waitUntil("notice shown", () -> loaded(web).contains("VIP专场"));
    }

    @Test
    public void downloadedBundleIsUnzippedInPlaceOfTheOldOne() throws Exception {
        String root = BaseApplication.sourceRoot;
        File zip = new File(root, BaseApplication.sourceZip);
        zip.getParentFile().mkdirs();
        try (InputStream in = new URL(AppTestRunner.SERVER + "/static/html.zip").openStream();
                FileOutputStream out = new FileOutputStream(zip)) {
            in.transferTo(out);
        }
        File old = new File(BaseApplication.sourceWww, "old.html");
        old.getParentFile().mkdirs();
        // A stale one-byte file in the live folder lets the test see that the old bundle is
        // removed, not merged.
        Files.write(old.toPath(), new byte[]{1});

        // as the launch screen does once the zip is down
        CommonTool.UnZipFolder(zip.getPath(), root + "html");
        // The old folder is deleted only after the new one is fully unzipped beside it, and must
        // be gone before the rename can take its name.
        CommonTool.deleteFolder(BaseApplication.sourceWww);
        CommonTool.renameFile(root + "html", BaseApplication.sourceWww);
        // The zip is removed last; the asserts below check that neither it nor the temporary
        // "html" folder is left.
        CommonTool.deleteFile(zip.getPath());

        assertFalse(old.exists());
        assertFalse(zip.exists());
        assertFalse(new File(root, "html").exists());
        assertTrue(new File(BaseApplication.sourceWww, "version.txt").isFile());
        assertTrue(new File(BaseApplication.sourceWww, "pages/tickets.html").isFile());
    }

    @Test
    public void idCardDateAndMoneyRules() {
        // 18 digits with the check code, x in either case; 15 digits of the old form; real dates only
        assertTrue(IdcardUtils.validateCard("110101199003071233"));
        // Differs from the valid number above only in its last character, so the check code alone
        // makes it fail.
        assertFalse(IdcardUtils.validateCard("110101199003071235"));
        assertTrue(IdcardUtils.validateCard("11010119900307109x"));
        assertTrue(IdcardUtils.validateCard("110105200002290013"));
        assertFalse(IdcardUtils.validateCard("110105200102290010"));
        assertTrue(IdcardUtils.validateCard("110101900307123"));
        assertFalse(IdcardUtils.validateCard("110101901307123"));
        // Differs from the first valid number only in its first two digits.
        assertFalse(IdcardUtils.validateCard("990101199003071233"));

        assertEquals("2020-05-01", TimeToDate.getDateStrToDateStr("2020-05-01 10:00:00", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        // An empty input gives "" back rather than an exception.
        assertEquals("", TimeToDate.getDateStrToDateStr("", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        // true asks for the short form of the weekday, false for the long one.
        assertEquals("周五", TimeToDate.getDayofweek("2020-05-01", true));
        assertEquals("星期日", TimeToDate.getDayofweek("2020-05-03", false));
        // nights of a stay count calendar days
        assertEquals(2, TimeToDate.differentDays(date(2020, 5, 1, 23), date(2020, 5, 3, 1)));
        // the hotel start date: today (at midnight) is allowed, yesterday is not
        Calendar midnight = Calendar.getInstance();
        // Only the hour is zeroed; minutes, seconds and milliseconds keep their current values, so
        // the time lies within today's first hour.
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        long now = System.currentTimeMillis();
        assertEquals(0, TimeToDate.getDate(now, midnight.getTimeInMillis()));
        // Exactly 24 hours before that time falls on yesterday, which must compare below zero.
        assertTrue(TimeToDate.getDate(now, midnight.getTimeInMillis() - 24 * 3600_000L) < 0);
        assertEquals("05月01日", TimeToDate.timeToDate("1588334400", "MM月dd日"));

        assertEquals("12.50", FormatFloat.m2(12.5f));
        // 0.1f + 0.2f carries float error, yet two decimals give "0.30".
        assertEquals("0.30", FormatFloat.m2(0.1f + 0.2f));
        assertEquals("2.68", FormatFloat.m2(2.675f));
        // Ten million comes out in plain digits with two decimals, not in exponent form.
        assertEquals("10000000.00", FormatFloat.m2(1.0E7f));
    }

    private static Date date(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence month - 1; milliseconds keep their current value.
        c.set(year, month - 1, day, hour, 0, 0);
        return c.getTime();
    }

    private static String loaded(WebView web) {
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
        // "" when nothing has been loaded yet, so callers can poll with contains().
        return loaded == null || loaded.data == null ? "" : loaded.data;
    }
}
