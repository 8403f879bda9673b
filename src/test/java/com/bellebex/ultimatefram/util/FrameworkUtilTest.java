/*
 * Checks the framework utilities the screens rely on, each test a write-then-read round trip:
 * dotted version comparison and the app's version name, the ACache string store, typed preferences
 * keyed by a type-letter prefix, bitmap and text files on storage, and the install intent built
 * for a downloaded apk. All of them run against the Robolectric application context.
 */
package com.bellebex.ultimatefram.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.bellebex.ultimatefram.app.UltimateService;
import com.solmeza.flyinghorse.testing.AppTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The framework utilities the screens rest on: version ordering (bundle and privacy checks at launch), the ACache
 * and preference stores, image and text files written and read back, and a downloaded apk handed to the installer.
 */
@RunWith(AppTestRunner.class)
public class FrameworkUtilTest {

	@Test
	public void compareVersionOrdersDottedVersions() {
		// Components compare as numbers, not as text: 10 > 9 even though the string "10" sorts
		// before "9".
		assertEquals(1, CompareVersion.compareVersion("1.2.10", "1.2.9"));
		assertEquals(-1, CompareVersion.compareVersion("2.0", "10.0"));
		// A missing trailing component counts as zero, so "1.0" and "1.0.0" are equal.
		assertEquals(0, CompareVersion.compareVersion("1.0", "1.0.0"));
		// version.txt as read from the bundle may end in a line break
		assertEquals(0, CompareVersion.compareVersion("1.0.3", "1.0.3\n"));
		assertEquals("1.0.0", CompareVersion.getVersionName(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void cacheAndPreferencesRoundTrip() {
		Context app = RuntimeEnvironment.getApplication();
		ACache cache = ACache.get(app);
		// The key must be absent before the first put for the overwrite check below to mean
		// anything.
		assertNull(cache.getAsString("ShopCarNum"));
		cache.put("ShopCarNum", "2");
		cache.put("ShopCarNum", "第一行\n3");
		// A fresh ACache.get reads the second value, so a later put overwrites an earlier one. The
		// line break and non-ASCII text survive the store.
		assertEquals("第一行\n3", ACache.get(app).getAsString("ShopCarNum"));

		// the key's first letter gives the type; missing keys read "", 0 and true
		UltimatePreferenceHelper.editPreference("app_info", new String[]{"s_name", "i_count", "l_time", "b_push"},
				new Object[]{"张三", 3, 1234567890123L, false});
		Map<String, Object> read = UltimatePreferenceHelper.get("app_info",
				new String[]{"s_name", "i_count", "l_time", "b_push", "s_none", "i_none", "b_none"});
		assertEquals("张三", read.get("s_name"));
		assertEquals(3, read.get("i_count"));
		assertEquals(1234567890123L, read.get("l_time"));
		assertEquals(false, read.get("b_push"));
		assertEquals("", read.get("s_none"));
		assertEquals(0, read.get("i_none"));
		assertEquals(true, read.get("b_none"));
	}

	@Test
	public void imageAndTextFilesRoundTrip() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		String path = ExternalFileHelper.getPath("saved.jpg", true);
		// Passing true makes getPath create the parent directory, so saveBitmap can write without
		// creating it first.
		assertTrue(new File(path).getParentFile().isDirectory());
		ExternalFileHelper.saveBitmap(path, bitmap);
		Bitmap read = BitmapFactory.decodeFile(path);
		assertEquals(40, read.getWidth());
		// The height stays 30, so no quarter turn is applied to this freshly saved file.
		assertEquals(30, ExternalFileHelper.rotateBitmapByDegree(read, path).getHeight());

		// Quality 80 gives a lossy jpeg, but the dimensions survive: the decoded height is 30.
		ByteArrayOutputStream jpeg = IOUtil.bitmap2ByteStream(bitmap, 80);
		assertEquals(30, BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size()).getHeight());

		File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "version.txt");
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("版本 1.0.3\n".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals("版本 1.0.3\n", IOUtil.getFileContent(text));
		// A missing file reads as an empty string instead of throwing.
		assertEquals("", IOUtil.getFileContent(new File(text.getParent(), "missing.txt")));

		// a downloaded apk goes to the installer as a content Uri it may read
		File apk = new File(text.getParent(), "update.apk");
		Activity screen = Robolectric.setupActivity(Activity.class);
		UltimateService.installApk(screen, apk);
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals("content://com.solmeza.flyinghorse.fileprovider/cache/update.apk", install.getDataString());
		// The read grant lets the installer open the content Uri, since it cannot read the app's
		// cache directory directly.
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}
}
