package com.solmeza.flyinghorse.testing;

import dalvik.system.DexFile;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no dex: ARouter's ClassUtils opens the app's "dex" and lists its classes to find
 * its route roots. Answer that list from the JVM class path's com.alibaba.android.arouter.routes
 * folders (target/classes holds ours and the unzipped arouter-api's), so ARouter.init works as on
 * a device, debug mode included. Registered for all tests in robolectric.properties.
 */
@Implements(DexFile.class)
public class ShadowDexFile {
    private static final String ROUTES = "com/alibaba/android/arouter/routes";

    @Implementation
    protected static String[] getClassNameList(Object cookie) throws Exception {
        List<String> names = new ArrayList<>();
        for (URL url : Collections.list(ShadowDexFile.class.getClassLoader().getResources(ROUTES))) {
            if (!"file".equals(url.getProtocol())) continue;
            String[] files = new File(url.toURI()).list((dir, name) -> name.endsWith(".class"));
            if (files == null) continue;
            for (String f : files) names.add(ROUTES.replace('/', '.') + "." + f.substring(0, f.length() - 6));
        }
        return names.toArray(new String[0]);
    }
}
