/*
 * Static helpers that hand work to system apps (dialer, SMS, package installer, camera), read
 * manifest meta-data with fixed defaults, and open the library's list dialogs and time popup.
 * Permission helpers check or request only on API 23 and above; below that, permissions are
 * treated as granted at install. The camera path runs takePictureOnActivity or
 * takePictureOnFragment, then checkCameraPermission, then takePictureInner. That last step builds
 * the output Uri according to the API level and starts the capture with TAKE_PICTURE, so the
 * result arrives in the caller's onActivityResult. getExplicitIntent turns an implicit service
 * intent into one aimed at the first matching service.
 */
package com.bellebex.ultimatefram.app;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.dialog.ItemAlertDialog;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UltimateService {

    public static final int REQUEST_OVERLAY_PERMISSION = 8888;

    public static Object getSystemService(Context context, String name) {
        return context.getSystemService(name);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; no call is placed and no call
     * permission is needed.
     */
    public static void callDial(Context context, String phoneNumber) {
        Intent intent = new Intent("android.intent.action.DIAL");
        intent.setData(Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    /**
     * Nothing happens for an empty number; otherwise the messaging app opens addressed to the
     * number with an empty body.
     */
    public static void sendSMS(Context activity, String number) {
        if (UltimateUtils.isEmpty(number)) {
            return;
        }
        Uri uri = Uri.parse("smsto:" + number);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.putExtra("sms_body", "");
        activity.startActivity(it);
    }

    /**
     * 安装apk
     *
     * @param file
     */
    public static void installApk(Context context, File file) {
        if (file == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // From Android 7.0 a file Uri may not reach another app: the installer gets a content Uri of the
        // app's FileProvider, with read access. A null file is a no-op.
        Uri url = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
        // The authority is the package name plus ".fileprovider" and must match a FileProvider in
        // the manifest whose paths cover the file, otherwise getUriForFile throws
        // IllegalArgumentException.
        intent.setDataAndType(url, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Returns "" when the info or its meta-data is missing or the value is null or empty. A
     * numeric meta-data value also gives "", since Bundle.getString returns null for a value that
     * is not a String.
     */
    public static String getStringMateData(Context context, String name) {
        String v = "";
        ApplicationInfo info = getApplicationMetaData(context);
        if (info != null && info.metaData != null) {
            String value = info.metaData.getString(name);
            if (!TextUtils.isEmpty(value)) {
                v = value;
            }
        }
        return v;
    }

    /**
     * A missing key, missing meta-data or failed lookup all yield 0, so 0 cannot be told apart
     * from absence.
     */
    public static int getIntMateData(Context context, String name) {
        int v = 0;
        ApplicationInfo info = getApplicationMetaData(context);
        if (info != null && info.metaData != null) {
            v = info.metaData.getInt(name, 0);
        }
        return v;
    }

    /**
     * Same pattern as the int variant, with false as the default for every missing case.
     */
    public static boolean getBooleanMateData(Context context, String name) {
        boolean v = false;
        ApplicationInfo info = getApplicationMetaData(context);
        if (info != null && info.metaData != null) {
            v = info.metaData.getBoolean(name, false);
        }
        return v;
    }

    /**
     * Returns null if the package lookup fails, which is why every getter above checks for null.
     */
    public static ApplicationInfo getApplicationMetaData(Context context) {
        ApplicationInfo info = null;
        try {
            PackageManager pm = context.getPackageManager();
            info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Item order fixes the click positions: take photo first, choose photo second.
     */
    public static void showSimpleImageListDialog(Context context, IOSListDialog.OnIOSItemClickListener onItemClickListener) {
        List<IOSListDialog.IOSListItem> listData = new ArrayList<>();
        listData.add(new IOSListDialog.IOSListItem(context.getString(R.string.text_take_photo), 0));
        listData.add(new IOSListDialog.IOSListItem(context.getString(R.string.text_choose_photo), 0));
        showIOSListDialog(context, listData, onItemClickListener);
    }

    /**
     * The calls must run in this order: build, then create, then show.
     */
    public static void showSimpleItemDialog(Context context, List<String> items, ItemAlertDialog.OnItemAlertClickListener listener) {
        ItemAlertDialog builder = new ItemAlertDialog(context);
        builder.setItems(items)
                .setOnItemAlertClickListener(listener)
                .build()
                .create()
                .show();
    }

    public static void showIOSListDialog(Context context, List<IOSListDialog.IOSListItem> items, IOSListDialog.OnIOSItemClickListener listener) {
        IOSListDialog dialog = new IOSListDialog(context);
        dialog.setIOSListData(items)
                .setOnIOSItemClickListener(listener)
                .show();
    }

    /**
     * The popup starts at the current date and is anchored to the bottom of the target view's
     * window; it is returned so the caller can dismiss it.
     */
    public static TimePopupWindow showTimePick(View targetView, TimePopupWindow.Type type, TimePopupWindow.OnTimeSelectListener onTimeSelectListener) {
        TimePopupWindow window = new TimePopupWindow(targetView.getContext(), type);
        window.setOnTimeSelectListener(onTimeSelectListener);
        window.showAtLocation(targetView, Gravity.BOTTOM, 0, 0, new Date());
        return window;
    }

    public static boolean checkSelfHasPermissionIfNeed(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below API 23 nothing is requested and no permission result callback follows, so callers
     * should check with checkSelfHasPermissionIfNeed first.
     */
    public static void requestPermissionsIfNeedOnFrag(Fragment fragment, String[] permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.requestPermissions(permission, requestCode);
        }
    }

    public static void requestPermissionsIfNeedOnAct(AppCompatActivity activity, String[] permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permission, requestCode);
        }
    }

    /**
     * Request code passed to startActivityForResult; callers match it in onActivityResult to
     * recognize the capture.
     */
    public static final int TAKE_PICTURE = 0x12;

    /**
     * Without camera permission no capture starts and the permission is not requested; only a
     * message is posted.
     */
    public static void takePictureOnActivity(FragmentActivity activity, String path) {
        if (checkCameraPermission(activity)) {
            takePictureInner(activity, path);
        }
    }

    public static void takePictureOnFragment(Fragment fragment, String path) {
        if (checkCameraPermission(fragment.getContext())) {
            takePictureInner(fragment, path);
        }
    }

    private static boolean checkCameraPermission(Context context) {
        if (!checkSelfHasPermissionIfNeed(context, Manifest.permission.CAMERA)) {
            // A prompt is posted through MessageHandler instead of requesting the permission.
            MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, "请开启照相机权限!", null), 94208);
            return false;
        }
        return true;
    }

    /**
     * Accepts a FragmentActivity or a Fragment. The result is delivered to whichever one started
     * the capture.
     */
    private static void takePictureInner(Object activity, String path) {
        Context context = null;
        if (activity instanceof FragmentActivity) {
            context = (FragmentActivity) activity;
        } else if (activity instanceof Fragment) {
            context = ((Fragment) activity).getContext();
        }

        // From API 24, a file Uri in an intent throws FileUriExposedException, so the output
        // target is a new media-store row.
        if (Build.VERSION.SDK_INT >= 24) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            ContentValues contentValues = new ContentValues(2);
            if (Build.VERSION.SDK_INT >= 29) {
                // From API 29 the media store refuses _data: it takes the file's name and its folder under shared storage.
                File file = new File(path);
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                // Example: path /storage/emulated/0/DCIM/Camera/a.jpg with an existing Camera
                // folder gives "DCIM/Camera/". Without the folder, the trailing slash is lost. A
                // path outside shared storage is returned unrelativized as its absolute path.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.getExternalStorageDirectory().toURI().relativize(file.getParentFile().toURI()).getPath());
            } else {
                // Before API 29, the DATA column places the new image row at the given path.
                contentValues.put(MediaStore.Images.Media.DATA, path);
            }
            Uri uri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            // The camera writes into this row; the Uri is not returned, so the caller finds the
            // photo by its path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The intent starts from the same object the caller passed, so the result reaches that
            // activity's or fragment's onActivityResult.
            if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).startActivityForResult(intent, TAKE_PICTURE);
            } else if (activity instanceof Fragment) {
                ((Fragment) activity).startActivityForResult(intent, TAKE_PICTURE);
            }
        } else {
            // Below API 24 a plain file Uri may be passed to the camera app.
            Uri uri = Uri.fromFile(new File(path));
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // 将拍照结果保存至指定路径文件的Uri中
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).startActivityForResult(intent, TAKE_PICTURE);
            } else if (activity instanceof Fragment) {
                ((Fragment) activity).startActivityForResult(intent, TAKE_PICTURE);
            }
        }
    }

    /**
     * Returns null when no service matches; otherwise the copy keeps the action, data and extras
     * and adds the first match's component, which bindService requires from Android 5.0.
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        // Retrieve all services that can match the given intent
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        // Make sure at least one match was found
        if (UltimateUtils.isCollectionEmpty(resolveInfo)) {
            return null;
        }
        // Get component info of the first match and create ComponentName
        ResolveInfo serviceInfo = resolveInfo.get(0);
        // Only the first match is used, so with several matching services the choice follows the
        // order PackageManager returns.
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        // Create a new intent. Use the old one for extras and such reuse
        Intent explicitIntent = new Intent(implicitIntent);
        // Set the component to be explicit
        explicitIntent.setComponent(component);
        return explicitIntent;
    }
}
