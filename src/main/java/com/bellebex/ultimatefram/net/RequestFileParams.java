/*
 * Maps form field names to files or Bitmaps to upload, each with a target size in KB that
 * MultiPartStack compresses images toward.
 */
package com.bellebex.ultimatefram.net;

import android.graphics.Bitmap;

import java.util.IdentityHashMap;

/**
 * 1.String，对文件使用压缩上传
 * 2.Bitmap格式
 * 3.控制文件大小
 */

public class RequestFileParams extends IdentityHashMap<String, RequestFileParams.FileParams> {

    /**
     * -1 tells MultiPartStack to send the image unchanged.
     */
    public static final int FULL_SIZE = -1;
    public static final int DEFAULT_SIZE_KBS = 100;

    /**
     * Keys are read up to key.length, so params must be at least that long; surplus params are
     * ignored.
     */
    public RequestFileParams(String[] key, FileParams[] params) {
        if (key == null || params == null) {
            return;
        }
        for (int i = 0; i < key.length; i++) {
            // The map compares keys by identity, so copying each key makes two equal field names
            // stay as separate entries and parts.
            put(new String(key[i]), params[i]);
        }
    }

    @Override
    public FileParams put(String key, FileParams value) {
        // Null keys or values are dropped without an exception, returning null.
        if (key == null || value == null) {
            return null;
        }
        return super.put(key, value);
    }

    public static class FileParams {

        private final String mFilePath;
        private final Bitmap mBitmap;
        private final long mSizeKbs;

        public FileParams(String filePath) {
            this(filePath, DEFAULT_SIZE_KBS);
        }

        public FileParams(String filePath, int sizeKbs) {
            this(filePath, null, sizeKbs);
        }


        public FileParams(String filePath, Bitmap bitmap, long sizeKbs) {
            mFilePath = filePath;
            this.mBitmap = bitmap;
            this.mSizeKbs = sizeKbs;
        }

        public String getFilePath() {
            return mFilePath;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public long getSizeKbs() {
            return mSizeKbs;
        }

        @Override
        public String toString() {
            return "Filepath:" + mFilePath + "\tBitmap:" + mBitmap + "\tSizeKbs:" + mSizeKbs;
        }
    }

}
