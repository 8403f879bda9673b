/*
 * Lists every folder that holds JPEG or PNG images as an album, plus a leading recent-photos
 * entry, and opens the chosen folder in PhotoAlbumFrag. onBackground checks the storage permission
 * and queries the media store newest first. It groups existing files by parent folder, turns each
 * group into a folder map and prepends the recent entry built from this fragment's own argument
 * list. The result goes to insertAllData on the UI thread. convertItem binds each folder map to a
 * row, and the click handler forwards the folder's path, images and name to the next fragment.
 */
package com.bellebex.ultimatefram.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * get all directories which contains image
 */
public class PhotoAlbumListFrag extends UltimateRecyclerFrag<UltimateRecycleAdapter<Map<String, Object>>, Map<String, Object>>
        implements UltimateRecycleAdapter.OnItemClickListener
{
    /**
     * Argument keys handed to PhotoAlbumFrag; KEY_IMAGE_ROOT is also stored inside the image and
     * folder maps built below.
     */
    static final String KEY_DIRECTORY_PATH = "s_dir_path";
    static final String KEY_DIRECTORY_IMAGE_DATA = "L_data";
    static final String KEY_DIRECTORY_NAME = "s_dir_name";
    static final String KEY_IMAGE_ROOT = "b_is_from_root";
    /**
     * Computed once when the class loads; a folder path that contains it has its length cut off
     * the front and is flagged with KEY_IMAGE_ROOT.
     */
    static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    @Override
    public void initFlexibleBar()
    {
        setFlexTitle(R.string.text_choose_album);
        setOnFlexibleClickListener();
        setFlexLeftText(null);
        // Only a right-hand cancel button is shown, since the left text is cleared.
        setFlexRightText(android.R.string.cancel);
    }

    @Override
    public void onLeftClickListener()
    {

    }

    @Override
    public void onRightClickListener()
    {
        // Cancel runs the base class's left-button handling, because this class overrides
        // onLeftClickListener to do nothing.
        super.onLeftClickListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A back key press is treated as cancel and consumed, so the base key handling does not
        // also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onRightClickListener();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initEvent(Bundle savedInstanceState)
    {
        super.initEvent(savedInstanceState);
        setIsFinish(true);
        // Row clicks come back to this fragment through onRecycleItemClickListener.
        setOnItemClickListener(this);
        run(0);
    }

    @Override
    protected void convertItem(Map<String, Object> data, UltimateRecycleHolder holder, int position)
    {
        Object path;
        // Position 0 is the recent-photos entry from genRecentDir: its firstPath is already a full
        // path and it carries no KEY_IMAGE_ROOT, so the Boolean cast below would fail on it.
        if (position == 0) path = data.get("firstPath");
        else {
            // Folders under ROOT_PATH had that prefix removed during the scan, so it is put back
            // before the thumbnail is loaded.
            if (((Boolean) data.get(KEY_IMAGE_ROOT)))
                path = String.format("%s/%s", ROOT_PATH, data.get("firstPath"));
            else path = data.get("firstPath");
        }
        holder.setImageViewByAddress(path, R.id.iv_img, UltimateImageLoaderHelper.LoadType.STORAGE, null, PhotoAlbumFrag.mImageOption);
        // Each row shows the folder name followed by the image count in parentheses, for example
        // Camera(12).
        holder.setText(R.id.tv_dir, String.format("%s(%s)", data.get("dirName"), data.get("dirSize")));
    }

    @Override
    public int getItemViewRes()
    {
        return R.layout.lay_photo_album_list_item;
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long itemId, int itemViewType)
    {
        // data is one of the folder maps from onBackground or genRecentDir; the recent entry has
        // no dirPath, so null is passed for it.
        Map<String, Object> mapData = (Map<String, Object>) data;
        replaceFragment(new PhotoAlbumFrag().setArgument(new String[]{KEY_DIRECTORY_PATH, KEY_DIRECTORY_IMAGE_DATA, KEY_DIRECTORY_NAME},
                new Object[]{mapData.get("dirPath"), mapData.get("dir"), mapData.get("dirName")}), true);
    }

    @Override
    public void onBackground(int what, Object... from)
    {
        // 高版本需要申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 6.0 on, a denied read permission stops the scan before any query, and
            // only a message is sent.
            int permissionCheck = getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                sendMessage(null, "请先开启内存卡权限!", null, 94208);
                return;
            }
        }
        ExternalFileHelper.scanSDCard();
        // Only JPEG and PNG rows are read, newest modification first, so the first image added to
        // each folder list is that folder's newest.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED}, "mime_type = ? or mime_type = ? ",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // A null cursor leaves the list as it was.
        if (cursor == null) return;
        Map<String, List<Map<String, Object>>> folders = new HashMap<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String path = cursor.getString(0);
            File file = new File(path);
            // Media store rows whose file no longer exists are skipped.
            if (!file.exists()) {
                cursor.moveToNext();
                continue;
            }
            boolean isInRoot = false;
            String dirPath = file.getParent();
            // Example: with ROOT_PATH /sdcard, the file /sdcard/DCIM/Camera/a.jpg has parent
            // /sdcard/DCIM/Camera, which becomes the key /DCIM/Camera with isInRoot true.
            if (dirPath.contains(ROOT_PATH)) {
                int i = ROOT_PATH.length();
                dirPath = dirPath.substring(i, dirPath.length());
                isInRoot = true;
            }
            String fileName = file.getName();
            if (!folders.containsKey(dirPath)) folders.put(dirPath, new ArrayList<>());
            List<Map<String, Object>> list = folders.get(dirPath);
            Map<String, Object> imageMap = new HashMap<>();
            // Each image map keeps only the file name; the folder key supplies the rest of the
            // path.
            imageMap.put(MediaStore.Images.Media.DATA, fileName);
            imageMap.put(MediaStore.Images.Media.DATE_MODIFIED, cursor.getLong(1));
            imageMap.put(KEY_IMAGE_ROOT, isInRoot);
            list.add(imageMap);
            cursor.moveToNext();
        }
        final List<Map<String, Object>> data = new ArrayList<>();
        // HashMap iteration yields folders in no set order; every list has at least one image,
        // because a folder is only created when an image is added to it.
        for (Map.Entry<String, List<Map<String, Object>>> entry : folders.entrySet()) {
            Map<String, Object> folderMap = new HashMap<>();
            String dirPath = entry.getKey();
            List<Map<String, Object>> dirList = entry.getValue();
            // The last path segment names the folder, so /DCIM/Camera gives Camera.
            folderMap.put("dirName", dirPath.substring(dirPath.lastIndexOf("/") + 1, dirPath.length()));
            folderMap.put("dirSize", dirList.size());
            folderMap.put("dir", dirList);
            folderMap.put("firstPath", String.format("%s/%s", dirPath, dirList.get(0).get(MediaStore.Images.Media.DATA)));
            folderMap.put("dirPath", dirPath);
            // The folder's root flag is taken from its first image, which matches the others
            // because all images in a list share the same parent.
            folderMap.put(KEY_IMAGE_ROOT, dirList.get(0).get(KEY_IMAGE_ROOT));
            data.add(folderMap);
        }
        cursor.close();
        // The recent entry is inserted at index 0 after all folders have been added, so it is
        // always the first row.
        genRecentDir(data);
        // The list is built away from the adapter and only handed to it on the UI thread,
        // replacing any earlier rows.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                insertAllData(data, true);
            }
        });
    }

    private void genRecentDir(List<Map<String, Object>> data)
    {
        // The recent images come from this fragment's own KEY_DIRECTORY_IMAGE_DATA argument;
        // anything other than a List yields an empty entry.
        Object obj = getArgument(new String[]{KEY_DIRECTORY_IMAGE_DATA}).get(KEY_DIRECTORY_IMAGE_DATA);
        Map<String, Object> folderMap = new HashMap<>();
        List<Map<String, Object>> recentList = null;
        int len = 0;
        if (obj instanceof List) {
            recentList = (List<Map<String, Object>>) obj;
            len = recentList.size();
            if (len > 0) {
                // Recent image maps carry their full path under imagePath, unlike the scan's maps,
                // which hold only the file name.
                folderMap.put("firstPath", recentList.get(0).get("imagePath"));
                folderMap.put("dir", new ArrayList<>(recentList));
            }
        }
        folderMap.put("dirName", getString(R.string.text_recent_photos));
        // With a missing or empty argument list the entry has size 0 and no firstPath or dir.
        folderMap.put("dirSize", len);
        data.add(0, folderMap);
    }
}
