package com.solmeza.flyinghorse.testing;

import backend.BackendServer;
import backend.Store;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Runs the app under Robolectric against the backend stand-in: one backend per JVM on a free loopback port, outside
 * the sandbox (its classes are not re-loaded per sandbox, so a test and the app see the same server state), reset to
 * its seed before each test, the app pointed at it by the {@code flyinghorse.server} setting, and every other host
 * sent to a closed port.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public static final int PORT;
    public static final String SERVER;

    static {
        PORT = BackendServer.start(0);
        SERVER = "http://127.0.0.1:" + PORT;
        System.setProperty("flyinghorse.server", SERVER);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                if (host == null || host.equals("127.0.0.1") || host.equals("localhost")) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Each test starts from the stand-in's seed data, and with no screens registered by an earlier test (the app's
     * ActivityCollector is static, and its screens of an earlier test are gone).
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Store.reset();
        super.beforeTest(sandbox, method, bootstrappedMethod);
        Class<?> collector = sandbox.getRobolectricClassLoader().loadClass("com.solmeza.flyinghorse.common.ActivityCollector");
        ((List<?>) collector.getField("activities").get(null)).clear();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend.")
                .build();
    }
}
