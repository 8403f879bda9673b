/*
 * An abstract Application base that runs a fixed startup sequence only in the process whose name
 * equals the package name. That sequence stores the instance statically, installs MultiDex,
 * derives the debug flag, and touches the shared singletons. It then configures the image loader,
 * letting the subclass adjust options and configuration through two hooks, and finally calls the
 * subclass's init. The video cache proxy is created lazily on first request, and low-memory
 * callbacks clear the image caches.
 */
package com.bellebex.ultimatefram.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.fragment.app.FragmentManager;
import androidx.multidex.MultiDex;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.net.RequestManager;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.danikula.videocache.HttpProxyCacheServer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.lang.reflect.Field;
import java.util.List;

public abstract class UltimateApplication extends Application {
    /**
     * Set only in onCreate of the main process, so getAppInstance returns null in any other
     * process and before onCreate runs.
     */
    private static UltimateApplication mInstance;

    //当前是否是debug模式
    private static boolean DEBUG = true;

    @Override
    public final void onCreate() {
        // In a non-main process this returns before super.onCreate, mInstance, the singletons and
        // init, so none of them are set up there.
        if (!initIfNeed()) return;
        super.onCreate();

        mInstance = this;
        MultiDex.install(this);

        // Until this line runs, isDebug reports the field's initial value true.
        DEBUG = isApkDebug(mInstance);
        if (DEBUG){
            FragmentManager.enableDebugLogging(true);
        }

        UltimateLogger.d("App init:" + mInstance);

        // These getInstance calls only force creation of each singleton now, in this order, before
        // the image loader and the subclass init run.
        RequestManager.getInstance();
        ScreenInfo.getInstance();
        InputHelper.getInstance();

        initImageLoader();

        MessageHandler.getInstance();
        UltimatePreferenceHelper.getInstance();
        // Subclass initialization runs last, so it can rely on every singleton and the image
        // loader being ready.
        init();
    }

    /**
     * Created on the first getProxy call and then reused for the life of the application object.
     */
    public HttpProxyCacheServer proxy;

    /**
     * The cast requires that the application class declared in the manifest extends
     * UltimateApplication, or a ClassCastException is thrown.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        UltimateApplication app = (UltimateApplication) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }

    // Only the main process (named after the package) runs the initialization
    private boolean initIfNeed() {
        ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        // Matching both pid and process name separates the main process from other processes of
        // the same app.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void initImageLoader() {
        //imageloader设置
        DisplayImageOptions.Builder configBuilder = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY);

        // The subclass hook sees the base options (disk and memory caching, EXIF handling, EXACTLY
        // scaling) and may override any of them before build.
        buildImageOptions(configBuilder);

        DisplayImageOptions options = configBuilder.build();
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(mInstance);

        // LIFO ordering serves the most recently requested image first.
        config.defaultDisplayImageOptions(options).tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory().threadPoolSize(2).threadPriority(2);

        config.imageDownloader(new UltimateImageDownloader(mInstance));

        //初始化ImageLoader
        buildImageConfig(config);

        ImageLoader imageLoader = UltimateImageLoaderHelper.getInstance();

        // The loader must be initialized before the reflected fields and cache clears below, which
        // work on this same instance.
        imageLoader.init(config.build());

        // Options without placeholder images, written into the helper's private fields
        DisplayImageOptions.Builder loadOptionsBuilder = new DisplayImageOptions.Builder().cloneFrom(options);
        // Each placeholder is cleared twice, as both a drawable (null) and a resource id (0), so
        // neither form survives the clone.
        loadOptionsBuilder.showImageForEmptyUri(null);
        loadOptionsBuilder.showImageForEmptyUri(0);
        loadOptionsBuilder.showImageOnFail(null);
        loadOptionsBuilder.showImageOnFail(0);
        loadOptionsBuilder.showImageOnLoading(null);
        loadOptionsBuilder.showImageOnLoading(0);

        try {
            // The field is found by its exact name; if it is renamed, the exception is printed and
            // the field keeps its old value.
            Field OPTIONS_NORMAL = UltimateImageLoaderHelper.class.getDeclaredField("OPTIONS_NORMAL");
            OPTIONS_NORMAL.setAccessible(true);
            OPTIONS_NORMAL.set(imageLoader, loadOptionsBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Field mOptionsLoad = UltimateImageLoaderHelper.class.getDeclaredField("mOptionsLoad");
            mOptionsLoad.setAccessible(true);
            // mOptionsLoad gets a plain copy of the options, placeholders included, unlike
            // OPTIONS_NORMAL.
            mOptionsLoad.set(imageLoader, new DisplayImageOptions.Builder().cloneFrom(options).build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both caches are emptied on every startup, so no image from a previous run is reused.
        UltimateImageLoaderHelper.getInstance().clearMemoryCache();
        UltimateImageLoaderHelper.getInstance().clearDiskCache();
    }

    @Override
    public void attachBaseContext(Context base) {
        // MultiDex is installed here, before super.attachBaseContext, and is installed again in
        // onCreate.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    public static UltimateApplication getAppInstance(){
        return mInstance;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The guard skips clearing when the loader has not been initialized, as in a non-main
        // process.
        if (UltimateImageLoaderHelper.getInstance().isInited()) {
            UltimateImageLoaderHelper.getInstance().clearMemoryCache();
            UltimateImageLoaderHelper.getInstance().clearDiskCache();
        }
    }

    private boolean isApkDebug(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // True when the manifest or build marks the APK debuggable.
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    protected abstract void init();

    protected abstract void buildImageConfig(ImageLoaderConfiguration.Builder config);

    protected abstract void buildImageOptions(DisplayImageOptions.Builder configBuilder);
}
