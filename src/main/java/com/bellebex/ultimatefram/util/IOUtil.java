/*
 * Small I/O helpers. Streams are closed quietly, bitmaps are compressed into a JPEG byte stream,
 * and a whole file is read as UTF-8 text. Every failure is printed and absorbed rather than
 * thrown.
 */
package com.bellebex.ultimatefram.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 流与文件的辅助方法：安静关闭、位图压缩为JPEG字节流、读取文本文件。
 */
public class IOUtil {

	private IOUtil() {
	}

	/**
	 * 关闭流，null忽略，关闭时的异常只打印
	 */
	public static void closeStream(Closeable closeable) {
		// Null is allowed, so callers can pass a stream that failed to open from a finally block.
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param quality JPEG质量0~100
	 * @return 以该质量压缩后的字节流
	 */
	public static ByteArrayOutputStream bitmap2ByteStream(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new in-memory stream is created for each call; the caller owns the returned buffer.
		bitmap2ByteStream(bitmap, quality, out);
		return out;
	}

	/**
	 * 以JPEG按quality压缩写入out(JPEG才能按质量调整大小)
	 */
	public static void bitmap2ByteStream(Bitmap bitmap, int quality, ByteArrayOutputStream out) {
		// JPEG is used because PNG ignores quality. Higher quality gives more bytes in out, and
		// the bitmap itself is unchanged.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
	}

	/**
	 * @return 文件的UTF-8文本内容；读取失败时为""
	 */
	public static String getFileContent(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The file is copied in 8 KB chunks into memory, so very large files are held fully in
			// RAM.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoding as UTF-8 happens after all bytes are read, so multi-byte characters split
			// across chunks decode correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs on both success and failure; in stays null if opening failed, which closeStream
			// ignores.
			closeStream(in);
		}
	}
}
