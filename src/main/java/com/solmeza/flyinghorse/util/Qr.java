/*
 * Encodes text with zxing as a square QR code sized to the target ImageView. It turns the module
 * matrix into an ARGB bitmap, one pixel per matrix cell, and sets that bitmap on the view, all in
 * one static call.
 */
package com.solmeza.flyinghorse.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码图片：zxing 的 QRCodeWriter 编码，画成黑白位图。
 */
public class Qr {
    private static final int DEFAULT_SIZE_DP = 200;

    /**
     * 把文字生成二维码显示在 ImageView 上，边长取 ImageView 的宽度（尚未测量时为 200dp）
     */
    public static void creatqr(Context context, String content, ImageView imageView) {
        // A view that has not been laid out yet reports width 0, so the fallback converts 200dp to
        // pixels; at density 3 that is a 600 px square.
        int size = imageView.getWidth() > 0 ? imageView.getWidth()
                : Math.round(DEFAULT_SIZE_DP * context.getResources().getDisplayMetrics().density);
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-Latin text such as Chinese be encoded, and margin 1 keeps the quiet zone
        // around the code to one module.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row, so the cell at (x, y) lands at index y * width
                    // + x; in a 600-wide matrix, (10, 2) is index 1210.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // If encoding fails, the ImageView keeps whatever image it already had.
            e.printStackTrace();
        }
    }
}
