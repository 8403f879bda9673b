/*
 * Sets the app up once at startup in init. An optional system property overrides the test and
 * official server addresses, and BASE is then chosen by whether the build is debuggable. init also
 * checks whether the unpacked static package exists and configures the login screen and ARouter.
 * Third-party SDK setup waits for privacy consent: init runs it only when a stored consent value
 * exists, and otherwise it runs when initThirdPartyAddon is called later. Static fields hold state
 * shared with other screens and the local server, such as the download flag and the map page URL
 * that isMapPage compares against.
 */
package com.solmeza.flyinghorse.main;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bellebex.ultimatefram.app.UltimateApplication;
import com.bellebex.ultimatefram.ui.UltimateOptions;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.login.LoginActivity;
import com.solmeza.flyinghorse.util.CommonTool;
import com.tencent.smtt.sdk.QbSdk;
import com.yanzhenjie.andserver.Server;

import java.io.File;

/**
 * 应用的 Application：选定服务器地址（Cons.URL.BASE）、静态包的本地目录、框架选项和 ARouter，
 * 并在用户同意隐私政策后初始化第三方 SDK。
 */
public class BaseApplication extends UltimateApplication {
    /**
     * 设置了这个 Java 系统属性（如 http://127.0.0.1:8080）时，TEST_、OFFICIAL_ 和 BASE 都取它的值，商品页也改由它提供。
     */
    private static final String SERVER_PROPERTY = "flyinghorse.server";

    public static boolean isZipDown;//静态包正在下载、解压
    public static boolean isWww;//静态包目录 sourceWww 可用
    public static String mMapUrl;//本机服务上的地图首页地址
    public static Server mServer;//本机服务，CoreService 创建
    public static int port = 8089;//本机服务端口
    public static String goodsHost = "http://192.168.1.98:9002";//商品详情页（GoodsWebActivity）所在站点；设置了服务器属性时是它的 /static/goods

    // 静态包的保存位置在类加载时就已定下，Cons.SourceUrl 读 sourceWww 时它已是最终值
    public static String sourceRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FlyingHorse/";
    public static String sourceZip = "html.zip";//下载的压缩包，位于 sourceRoot
    public static String sourceWww = sourceRoot + "www";//解压并改名后的静态包目录

    public int statusBarHeight;//状态栏高度（dp），MainActivity 写入
    public int navBarHeight;//导航栏高度（dp），MainActivity 写入

    /**
     * 是否与本机服务上的地图首页同源（协议、主机、端口相同）
     */
    public static boolean isMapPage(String url) {
        // Copied to a local so the null check and the parsing below see the same value even if
        // mMapUrl changes meanwhile.
        String mapUrl = mMapUrl;
        if (url == null || mapUrl == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri map = Uri.parse(mapUrl);
        return page.getHost() != null
                && page.getHost().equalsIgnoreCase(map.getHost())
                && page.getScheme() != null
                && page.getScheme().equalsIgnoreCase(map.getScheme())
                && page.getPort() == map.getPort();
    }

    public static BaseApplication getInstance() {
        return (BaseApplication) getAppInstance();
    }

    @Override
    protected void init() {
        // Read before BASE is chosen so the override applies to whichever address the build
        // selects.
        String server = System.getProperty(SERVER_PROPERTY);
        if (!TextUtils.isEmpty(server)) {
            Cons.URL.TEST_ = server;
            Cons.URL.OFFICIAL_ = server;
            goodsHost = server + "/static/goods";
        }
        // Debuggable builds use TEST_ and the rest use OFFICIAL_.
        Cons.URL.BASE = CommonTool.isDebugVersion(this) ? Cons.URL.TEST_ : Cons.URL.OFFICIAL_;
        // Checked once here; a directory created later does not change this value through this
        // line.
        isWww = new File(sourceWww).isDirectory();

        // 401/501 时框架打开的登录页
        UltimateOptions.entryActClass = LoginActivity.class;
        ARouter.init(this);

        // 之前已同意过隐私政策（WelcomeActivity 的检查不再弹窗），第三方 SDK 在启动时就初始化
        if (!TextUtils.isEmpty((String) UltimatePreferenceHelper.get("privacy_version", new String[]{"s_privacy"}).get("s_privacy"))) {
            initThirdPartyAddon();
        }
    }

    @Override
    protected void buildImageConfig(ImageLoaderConfiguration.Builder config) {
        // Cached files are named by the MD5 of the image URL, and the disk cache is capped at 50
        // MB (50 * 1024 * 1024 bytes).
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024);
    }

    @Override
    protected void buildImageOptions(DisplayImageOptions.Builder configBuilder) {
        // One placeholder covers loading, an empty URI and failure alike.
        configBuilder.showImageOnLoading(R.drawable.ic_bg).showImageForEmptyUri(R.drawable.ic_bg).showImageOnFail(R.drawable.ic_bg);
    }

    /**
     * 新建静态包的保存目录
     */
    public void initCacheDir() {
        // mkdirs also creates missing parent directories; its false result, when the directory
        // already exists or cannot be made, is ignored here.
        new File(sourceRoot).mkdirs();
    }

    /**
     * 用户同意隐私政策后才可初始化的第三方 SDK：腾讯 X5 内核
     */
    public void initThirdPartyAddon() {
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.d("QbSdk", "core init finished");
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                // false：没有可用的 X5 内核，WebView 用系统内核
                Log.d("QbSdk", "view init finished, x5 core: " + isX5);
            }
        });
    }
}
