/*
 * Static helpers that put images into views through Glide, choosing a URL suffix from the hg code
 * for JPEG addresses and falling back to a drawable when the URL is empty or loading fails. The
 * other helpers fetch and transform raw image data: rotating and mirroring a bitmap, encoding a
 * local file as Base64 JPEG, downloading a URL to a file, and decoding a Base64 data string into a
 * bitmap that is written to the public DCIM folder. The class keeps no state, and the save path
 * runs saveImage, then webData2bitmap, then save2Album, reporting the outcome with a toast on the
 * UI thread.
 */
package com.solmeza.flyinghorse.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.ultimatefram.util.RoundedImageView;
import com.bumptech.glide.Glide;
import com.shehuan.niv.NiceImageView;
import com.solmeza.flyinghorse.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageUtils {
    /**
     * A null view returns at once; an empty or null URL shows ic_bg in its place. Only URLs
     * containing ".jpg" or ".jpeg" get a suffix picked by hg, and every other URL is loaded as
     * given whatever hg holds. hg must be non-null for JPEG URLs, since equals is called on it.
     */
    public static void showUrlImage(Context context, String hg, String url, ImageView image) {
        if (image == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Glide.with(context).load(R.drawable.ic_bg).placeholder(R.drawable.ic_bg).error(R.drawable.ic_bg).into(image);
        } else {
            // Known codes map to fixed suffixes, for example hg "1" with "a.jpg" loads
            // "a.jpg!500". Any other hg is appended as it stands, so hg "!300" gives "a.jpg!300".
            if (url.contains(".jpg") || url.contains(".jpeg")) {
                //设置统一上传图片的大小，注意：此处要结合自己的业务而定
                if (hg.equals("")) {
                    Glide.with(context).load(url).placeholder(R.drawable.ic_bg).error(R.drawable.ic_bg).into(image);
                } else if (hg.equals("2")) {
                    Glide.with(context).load(url + "!200").placeholder(R.drawable.ic_bg).error(R.drawable.ic_bg).into(image);
                } else if (hg.equals("4")) {
                    Glide.with(context).load(url + "!400").placeholder(R.drawable.ic_bg).error(R.drawable.ic_bg).into(image);
                } else if (hg.equals("1")) {
                    Glide.with(context).load(url + "!500").placeholder(R.drawable.ic_bg).error(R.drawable.ic_bg).into(image);
                } else if (hg.equals("6")) {
                    Glide.with(context).load(url + "!600").placeholder(R.drawable.ic_bg).error(R.drawable.ic_bg).into(image);
                } else {
                    Glide.with(context).load(url + hg).placeholder(R.drawable.ic_bg).error(R.drawable.ic_bg).into(image);
                }
            } else {
                Glide.with(context).load(url).placeholder(R.drawable.ic_bg).error(R.drawable.ic_bg).into(image);
            }
        }

    }
    /**
     * Same URL and hg rules as showUrlImage, but the target is a NiceImageView, with ic_bg as
     * placeholder and error image.
     */
    public static void showUrlNiceImage(Context context, String hg, String url, NiceImageView image) {
        if (image == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Glide.with(context).load(R.drawable.ic_bg).placeholder(R.drawable.ic_bg).error(R.drawable.ic_bg).into(image);
        } else {
            if (url.contains(".jpg") || url.contains(".jpeg")) {
                //设置统一上传图片的大小，注意：此处要结合自己的业务而定
                if (hg.equals("")) {
                    Glide.with(context).load(url).placeholder(R.drawable.ic_bg).error(R.drawable.ic_bg).into(image);
                } else if (hg.equals("2")) {
                    Glide.with(context).load(url + "!200").placeholder(R.drawable.ic_bg).error(R.drawable.ic_bg).into(image);
                } else if (hg.equals("4")) {
                    Glide.with(context).load(url + "!400").placeholder(R.drawable.ic_bg).error(R.drawable.ic_bg).into(image);
                } else if (hg.equals("1")) {
                    Glide.with(context).load(url + "!500").placeholder(R.drawable.ic_bg).error(R.drawable.ic_bg).into(image);
                } else if (hg.equals("6")) {
                    Glide.with(context).load(url + "!600").placeholder(R.drawable.ic_bg).error(R.drawable.ic_bg).into(image);
                } else {
                    Glide.with(context).load(url + hg).placeholder(R.drawable.ic_bg).error(R.drawable.ic_bg).into(image);
                }
            } else {
                Glide.with(context).load(url).placeholder(R.drawable.ic_bg).error(R.drawable.ic_bg).into(image);
            }
        }

    }

    /**
     * The caller's drawable serves as fallback, placeholder and error image. Both the empty-hg
     * JPEG case and the non-JPEG case load the image as a bitmap scaled with fitCenter, while the
     * suffixed cases load without that scaling.
     */
    public static void showUrlImageDrawable(Context context, String hg, String url, ImageView image, Drawable drawable) {
        if (image == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // An IllegalArgumentException thrown while starting the load is printed and swallowed,
            // so the view keeps whatever it showed before.
            try {
                Glide.with(context).load(drawable).error(drawable).into(image);
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
        } else {
            if (url.contains(".jpg") || url.contains(".jpeg")) {
                //设置统一上传图片的大小，注意：此处要结合自己的业务而定
                if (hg.equals("")) {
                    Glide.with(context).load(url).asBitmap().fitCenter().placeholder(drawable).error(drawable).into(image);
                } else if (hg.equals("2")) {
                    Glide.with(context).load(url + "!200").placeholder(drawable).error(drawable).into(image);
                } else if (hg.equals("4")) {
                    Glide.with(context).load(url + "!400").placeholder(drawable).error(drawable).into(image);
                } else if (hg.equals("1")) {
                    Glide.with(context).load(url + "!500").placeholder(drawable).error(drawable).into(image);
                } else if (hg.equals("6")) {
                    Glide.with(context).load(url + "!600").placeholder(drawable).error(drawable).into(image);
                } else {
                    Glide.with(context).load(url + hg).placeholder(drawable).error(drawable).into(image);
                }
            } else {
                Glide.with(context).load(url).asBitmap().fitCenter().placeholder(drawable).error(drawable).into(image);
            }
        }

    }

    /**
     * Unlike the other loaders, this one has no "" or "1" branch: hg "" leaves the URL unchanged
     * through url + "", and hg "1" turns "a.jpg" into "a.jpg1" rather than "a.jpg!500".
     */
    public static void showRoundImage(Context context, String hg, String url, RoundedImageView image, Drawable drawable) {
        if (image == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            try {
                Glide.with(context).load(drawable).error(drawable).into(image);
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
        } else {
            if (url.contains(".jpg") || url.contains(".jpeg")) {
                //设置统一上传图片的大小，注意：此处要结合自己的业务而定
                if (hg.equals("2")) {
                    Glide.with(context).load(url + "!200").placeholder(drawable).error(drawable).into(image);
                } else if (hg.equals("4")) {
                    Glide.with(context).load(url + "!400").placeholder(drawable).error(drawable).into(image);
                } else if (hg.equals("6")) {
                    Glide.with(context).load(url + "!600").placeholder(drawable).error(drawable).into(image);
                } else {
                    Glide.with(context).load(url + hg).placeholder(drawable).error(drawable).into(image);
                }
            } else {
                Glide.with(context).load(url).placeholder(drawable).error(drawable).into(image);
            }
        }

    }

    /**
     * Rounds all corners by radius with a margin of 0 and shows no placeholder while loading. The
     * suffix is applied to every non-empty URL, not just JPEG ones, and only "2" and "6" are
     * mapped, so hg "4" turns "a.png" into "a.png4".
     */
    public static void showUrlImage(Context context, String hg, String url, ImageView image, int radius) {
        if (image == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Glide.with(context).load(R.drawable.ic_bg).error(R.drawable.ic_bg).into(image);

        } else {
            //设置统一上传图片的大小，注意：此处要结合自己的业务而定
            if (hg.equals("2")) {
                Glide.with(context).load(url + "!200").error(R.drawable.ic_bg).bitmapTransform(new RoundedCornersTransformation(context, radius, 0, RoundedCornersTransformation.CornerType.ALL)).into(image);
            } else if (hg.equals("6")) {
                Glide.with(context).load(url + "!600").error(R.drawable.ic_bg).bitmapTransform(new RoundedCornersTransformation(context, radius, 0, RoundedCornersTransformation.CornerType.ALL)).into(image);
            } else {
                Glide.with(context).load(url + hg).error(R.drawable.ic_bg).bitmapTransform(new RoundedCornersTransformation(context, radius, 0, RoundedCornersTransformation.CornerType.ALL)).into(image);
            }
        }

    }

    public static void showIdImage(Context context, int id, ImageView image) {
        if (image == null) {
            return;
        }
        // The int goes to Glide's integer load overload, and ic_bg is shown if that load fails.
        Glide.with(context).load(id).error(R.drawable.ic_bg).into(image);

    }

    public static void showFileImage(Context context, String name, ImageView image) {
        // An empty path returns without touching the view, whereas the URL loaders show ic_bg in
        // that case.
        if (image == null || TextUtils.isEmpty(name)) {
            return;
        }
        Glide.with(context).load(new File(name)).error(R.drawable.ic_bg).into(image);

    }

    /**
     * The returned bitmap is a new one of the same width and height as the source; the third
     * argument controls only the matrix.
     */
    public static Bitmap getRotateBitmap(Bitmap bitmap, float rotateDegree) {
        Matrix matrix = new Matrix();
        // postRotate followed by postScale(-1, 1) mirrors horizontally after the rotation, so 0
        // degrees still yields a mirrored copy.
        matrix.postRotate((float) rotateDegree);
        matrix.postScale(-1, 1);
        Bitmap rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, false);
        return rotaBitmap;

    }

    // 将本地图片压缩为 JPEG 并转为 Base64 字符串
    public static final String getCompressBase64(String filePath) throws FileNotFoundException {
        // decodeFile returns null for a missing or undecodable file, which is reported as
        // FileNotFoundException.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new FileNotFoundException(filePath);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encodes at JPEG quality 100, whatever the source file's format was.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // NO_WRAP keeps the Base64 text on one line with no line breaks.
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }


    /**
     * 从 URL 中获取 图片
     *
     * @param urlPath
     * @param filePath 保存在本地的路径
     */
    public static void getBitmapFromNetWorkAndSaveToSDCard(String urlPath, String filePath) {
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            // Waits at most 5 seconds to connect and 10 seconds between reads before an exception
            // ends the download.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            int code = conn.getResponseCode();

            if (code == 200) {
                byte[] buff = new byte[1024];
                int hasRead = 0;
                File file = new File(filePath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // If a file already exists at this path, the FileOutputStream below truncates and
                // overwrites it.
                if (!file.exists()) {
                    file.createNewFile();
                }

                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
                inputStream = conn.getInputStream();
                bis = new BufferedInputStream(inputStream);
                while ((hasRead = bis.read(buff)) != -1) {
                    bos.write(buff, 0, hasRead);
                    // Flushing after every 1024-byte chunk means the buffered stream holds no data
                    // when the file stream is closed ahead of it in finally.
                    bos.flush();
                }
            } else {
                System.out.println("图片请求失败");
            }
        } catch (Exception e) {
            System.out.println("e=" + e.toString());
            // A non-null fos means the file was already opened for writing, so the partial
            // download is deleted; failures before that point, such as a refused connection, leave
            // any existing file alone.
            if (fos != null) {
                new File(filePath).delete();
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                System.out.println("e=" + e.toString());
            }
        }
    }

    /***
     * 讲图片保存到相册
     * @param imgString
     */

    public static void saveImage(final FragmentActivity activity, final String imgString, final String imageName) {
        // Safe to call from a background thread, since every toast is posted with runOnUiThread.
        // On success the image is stored in DCIM as imageName plus ".jpg" through save2Album.
        try {
            final Bitmap imageBitmap = webData2bitmap(imgString);

            /**
             * 保存Bitmap
             */
            if (imageBitmap != null) {
                save2Album(activity, imageBitmap, imageName + ".jpg");
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastTool.showToast(activity, "保存失败");
                    }
                });
            }

        } catch (Exception e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastTool.showToast(activity, "保存失败");
                }
            });

            e.printStackTrace();
        }
    }

    // 将webData的网络图片转换为bitmap
    public static Bitmap webData2bitmap(String webData) {
        // 去掉 "data:image/...;base64," 前缀后再解码
        byte[] bytes = Base64.decode(webData.split(",")[1], Base64.DEFAULT);

        // Returns null, without throwing, when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static void save2Album(final FragmentActivity activity, Bitmap bitmap, String bitName) {
        // Writes to the public DCIM directory, replacing any existing file with the same name.
        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), bitName);

        FileOutputStream fos = null;

        try {

            fos = new FileOutputStream(file);
            // Encodes as JPEG at quality 100 whatever the extension in bitName, so callers should
            // pass a .jpg name, as saveImage does.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();

            // 扫描多媒体库
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The media-scanner broadcast asks the system to index the new file so gallery
                    // apps can show it. It is sent only after the stream is flushed and closed.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    ToastTool.showToast(activity, "保存成功");
                }
            });

        } catch (Exception e) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastTool.showToast(activity, "保存失败");
                }
            });

            e.printStackTrace();
        } finally {
            try {
                // Closing again after a successful close is harmless; if the stream was never
                // opened, fos is null and the resulting exception is swallowed by the empty catch.
                fos.close();
            } catch (Exception e) {
            }

        }
    }
}
