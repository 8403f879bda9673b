/*
 * Stores string values as files named by the MD5 of their key; one process-wide instance is
 * created on the first get and reused.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 磁盘字符串缓存：每个键一个文件，存放在应用缓存目录的ACache子目录下，文件内容即值。
 */
public class ACache {

	private static final String DIR_NAME = "ACache";
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private static ACache mInstance;

	private final File mCacheDir;

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
	}

	/**
	 * @return 应用缓存目录下的缓存实例(进程内共享一个)
	 */
	public static synchronized ACache get(Context context) {
		if (mInstance == null) {
			// The application context keeps the singleton from holding an Activity, and the
			// directory is fixed by the first call.
			File dir = new File(context.getApplicationContext().getCacheDir(), DIR_NAME);
			if (!dir.exists() && !dir.mkdirs()) {
				throw new IllegalStateException("Can't create cache dir " + dir.getAbsolutePath());
			}
			mInstance = new ACache(dir);
		}
		return mInstance;
	}

	/**
	 * 保存字符串，覆盖该键原有的值
	 */
	public synchronized void put(String key, String value) {
		File file = getFile(key);
		FileOutputStream out = null;
		try {
			// FileOutputStream truncates an existing file first, so a shorter value leaves no old
			// bytes behind.
			out = new FileOutputStream(file);
			out.write(value.getBytes(UTF_8));
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// Removes a partly written file so the key reads as missing rather than truncated.
			file.delete();
		} finally {
			IOUtil.closeStream(out);
		}
	}

	/**
	 * @return 键对应的字符串；不存在时为null
	 */
	public synchronized String getAsString(String key) {
		File file = getFile(key);
		// Runs under the same lock as put, so within this process a read never sees a write in
		// progress.
		return file.exists() ? IOUtil.getFileContent(file) : null;
	}

	private File getFile(String key) {
		// 文件名取键的MD5，任意键都能作为文件名
		return new File(mCacheDir, MD5.getMessageDigest(key.getBytes(UTF_8)));
	}
}
