/*
 * Handles image files on public external storage. Decoded bitmaps are turned upright using the
 * EXIF orientation tag. Images in DCIM and Pictures modified since the last scan are handed to the
 * media scanner. Images loaded through UltimateImageLoaderHelper, or bitmaps already in memory,
 * are saved to disk and then scanned. Paths are built under a per-package folder in Pictures. The
 * only shared state is mLastScanTime, which makes each scanSDCard call incremental.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;

import com.bellebex.ultimatefram.app.UltimateApplication;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 外部存储上的图片文件：按EXIF方向旋转、判断是否为图片、通知媒体库扫描、保存位图、生成存放路径。
 */
public class ExternalFileHelper {

	/**
	 * 上次scanSDCard的时间，之后只扫描此后修改过的文件
	 */
	private static long mLastScanTime;

	private ExternalFileHelper() {
	}

	/**
	 * 按图片文件EXIF中的方向把位图转正；无需旋转或读不到EXIF时返回原位图
	 *
	 * @param bitmap 由path解码得到的位图
	 * @param path   图片文件路径
	 * @return 转正后的位图(旋转时原位图被回收)
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, String path) {
		// Mirrored or transposed orientations fall to the default branch and are treated as 0, so
		// only plain 90/180/270 rotations are applied.
		int degree = getExifDegree(path);
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// With filter=true the rotated copy is smoothed; its width and height swap for 90 and 270.
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap may return the same instance, so the source is recycled only when a new
		// bitmap was produced. Callers must not use the passed bitmap afterwards.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	private static int getExifDegree(String path) {
		try {
			// A missing tag reads as ORIENTATION_NORMAL, and an unreadable file ends in the catch;
			// both give 0, so rotateBitmapByDegree returns the input untouched.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * @return 该路径是否是可解码的图片文件(只读取文件头)
	 */
	public static boolean isImageFile(String path) {
		if (path == null) {
			return false;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is parsed and no pixel memory is allocated. outMimeType stays null when
		// the file cannot be decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options.outMimeType != null;
	}

	/**
	 * 把公共DCIM与Pictures目录下自上次扫描后修改过的图片交给媒体扫描器，使其出现在MediaStore中。
	 * 扫描是异步的，新图片会在扫描完成后的查询中出现。
	 */
	public static void scanSDCard() {
		long since = mLastScanTime;
		// The new timestamp is taken before the walk, so a file modified during the walk is newer
		// than it and is picked up again next time. On the first call since is 0, so every image
		// found is scanned.
		mLastScanTime = System.currentTimeMillis();
		List<String> paths = new ArrayList<>();
		collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), since, paths);
		collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), since, paths);
		// scanFile is skipped entirely when nothing changed. Null mime types and a null callback
		// let the scanner infer types and finish silently.
		if (!paths.isEmpty()) {
			MediaScannerConnection.scanFile(UltimateApplication.getAppInstance(),
					paths.toArray(new String[paths.size()]), null, null);
		}
	}

	private static void collectImages(File dir, long since, List<String> paths) {
		// listFiles returns null for a missing or unreadable directory, which ends that branch of
		// the recursion.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				collectImages(file, since, paths);
			} else if (file.lastModified() > since && isImageFile(file.getAbsolutePath())) {
				paths.add(file.getAbsolutePath());
			}
		}
	}

	/**
	 * 按加载类型加载address处的图片(异步)，加载完成后在后台线程保存到path
	 *
	 * @param address 图片地址，与UltimateImageLoaderHelper.loadImage的地址相同
	 * @param path    保存路径
	 * @param type    地址类型，null或HTTP时地址原样使用
	 */
	public static void saveBitmap(String address, final String path, UltimateImageLoaderHelper.LoadType type) {
		// This only starts the load and returns. The save happens later in the listener, so the
		// file may not exist yet when this returns.
		UltimateImageLoaderHelper.getInstance().loadImage(toImageUri(address, type), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
				// A failed or empty load writes nothing.
				if (loadedImage == null) {
					return;
				}
				// Compression and file writing run on a new thread rather than on the listener's
				// callback thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						saveBitmap(path, loadedImage);
					}
				}).start();
			}
		});
	}

	private static String toImageUri(String address, UltimateImageLoaderHelper.LoadType type) {
		if (type == null) {
			return address;
		}
		switch (type) {
			case STORAGE:
				return ImageDownloader.Scheme.FILE.wrap(address);
			case ASSETS:
				return ImageDownloader.Scheme.ASSETS.wrap(address);
			case DRAWABLE:
				return ImageDownloader.Scheme.DRAWABLE.wrap(address);
			case PROVIDER:
				return ImageDownloader.Scheme.CONTENT.wrap(address);
			default:
				return address;
		}
	}

	/**
	 * 把位图保存到path(扩展名为jpg/jpeg时存JPEG，否则PNG)，必要时创建目录，并通知媒体库扫描该文件
	 */
	public static void saveBitmap(String path, Bitmap bitmap) {
		File file = new File(path);
		File parent = file.getParentFile();
		// Creates any missing parent folders so FileOutputStream can open the file.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		String lower = path.toLowerCase();
		// The extension check is case-insensitive, so "A.JPG" is saved as JPEG. Any other name,
		// including one with no extension, is saved as PNG.
		Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 is the highest JPEG quality; PNG ignores the quality argument.
			bitmap.compress(format, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// On failure the finally block still closes the stream, but this return skips the
			// media scan.
			return;
		} finally {
			IOUtil.closeStream(out);
		}
		// The scan makes the saved file visible to MediaStore queries once it completes.
		MediaScannerConnection.scanFile(UltimateApplication.getAppInstance(), new String[]{path}, null, null);
	}

	/**
	 * @param fileName 文件名
	 * @param create   是否创建所在目录
	 * @return 公共Pictures目录下以应用包名命名的目录中该文件的绝对路径
	 */
	public static String getPath(String fileName, boolean create) {
		Context app = UltimateApplication.getAppInstance();
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				app.getPackageName());
		// With create=false, the returned path is not checked and its folder may not exist yet.
		if (create && !dir.exists()) {
			dir.mkdirs();
		}
		// For example, "a.jpg" gives <public Pictures>/<packageName>/a.jpg.
		return new File(dir, fileName).getAbsolutePath();
	}
}
