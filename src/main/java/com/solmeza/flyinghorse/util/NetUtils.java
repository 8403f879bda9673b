/*
 * Walks the system's network interfaces in enumeration order, skips any that is down or is a
 * loopback, and returns the first IPv4 address it finds. IPv6 addresses are passed over, and with
 * no match the result falls back to the loopback address.
 */
package com.solmeza.flyinghorse.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络工具：本机服务绑定用的本机 IP。
 */
public class NetUtils {

    /**
     * 第一个已启用的非回环网络接口上的 IPv4 地址；没有时返回回环地址
     */
    public static InetAddress getLocalIPAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when no interface is found, so the null check
            // makes that case behave like an empty list and fall through to loopback.
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (!networkInterface.isUp() || networkInterface.isLoopback()) continue;
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address;
                    }
                }
            }
        } catch (SocketException e) {
            // A SocketException is only logged, and the method still answers with loopback instead
            // of failing.
            e.printStackTrace();
        }
        return InetAddress.getLoopbackAddress();
    }
}
