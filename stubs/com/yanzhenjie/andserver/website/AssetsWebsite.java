/*
 * Stand-in for AndServer 1.x (com.yanzhenjie.andserver.website.AssetsWebsite), not served in a matching version:
 * serves the files of one folder of the app's assets through AssetManager.open; "/" and folder paths answer with
 * the folder's index.html.
 */
package com.yanzhenjie.andserver.website;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetsWebsite implements WebSite {

    private static final String INDEX = "index.html";

    private final AssetManager mAssetManager;
    private final String mRootPath;

    /**
     * @param rootPath the asset folder to serve, e.g. "map"
     */
    public AssetsWebsite(AssetManager assetManager, String rootPath) {
        this.mAssetManager = assetManager;
        this.mRootPath = trimSlashes(rootPath);
    }

    @Override
    public String resolve(String requestPath) {
        String path = trimSlashes(requestPath);
        for (String segment : path.split("/")) {
            if (segment.equals("..")) {
                return null;
            }
        }
        if (path.isEmpty()) {
            return exists(INDEX) ? INDEX : null;
        }
        if (!requestPath.endsWith("/") && exists(path)) {
            return path;
        }
        // A folder: answer with its index page.
        String index = path + "/" + INDEX;
        return exists(index) ? index : null;
    }

    @Override
    public InputStream open(String sitePath) throws IOException {
        return mAssetManager.open(assetPath(sitePath));
    }

    private boolean exists(String sitePath) {
        try {
            InputStream in = mAssetManager.open(assetPath(sitePath));
            in.close();
            return true;
        } catch (IOException e) {
            // Missing, or a folder (AssetManager opens files only).
            return false;
        }
    }

    private String assetPath(String sitePath) {
        return mRootPath.isEmpty() ? sitePath : mRootPath + "/" + sitePath;
    }

    private static String trimSlashes(String path) {
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') {
            start++;
        }
        while (end > start && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(start, end);
    }
}
