package com.bellebex.ultimatefram.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 磁盘字符串缓存：每个键一个文件，存放在应用缓存目录的ACache子目录下，可带有效期。
 * 文件内容为"到期时间(毫秒,0为永久) 换行 值"。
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
			File dir = new File(context.getApplicationContext().getCacheDir(), DIR_NAME);
			if (!dir.exists() && !dir.mkdirs()) {
				throw new IllegalStateException("Can't create cache dir " + dir.getAbsolutePath());
			}
			mInstance = new ACache(dir);
		}
		return mInstance;
	}

	/**
	 * 永久保存字符串
	 */
	public void put(String key, String value) {
		write(key, value, 0);
	}

	/**
	 * 保存字符串，saveTimeSeconds秒后过期
	 */
	public void put(String key, String value, int saveTimeSeconds) {
		write(key, value, System.currentTimeMillis() + saveTimeSeconds * 1000L);
	}

	/**
	 * @return 键对应的字符串；不存在时为null，读取失败或已过期时删除该条目并返回null
	 */
	public synchronized String getAsString(String key) {
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		String content = IOUtil.getFileContent(file);
		int split = content.indexOf('\n');
		long deadline;
		try {
			deadline = split < 0 ? -1 : Long.parseLong(content.substring(0, split));
		} catch (NumberFormatException e) {
			deadline = -1;
		}
		// 读不出、格式不对或已过期的条目删除
		if (deadline < 0 || (deadline > 0 && System.currentTimeMillis() > deadline)) {
			file.delete();
			return null;
		}
		return content.substring(split + 1);
	}

	private synchronized void write(String key, String value, long deadline) {
		File file = getFile(key);
		if (value == null) {
			file.delete();
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write((deadline + "\n" + value).getBytes(UTF_8));
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		} finally {
			IOUtil.closeStream(out);
		}
	}

	private File getFile(String key) {
		// 文件名取键的MD5，任意键都能作为文件名
		return new File(mCacheDir, MD5.getMessageDigest(key.getBytes(UTF_8)));
	}
}
