/*
 * Reads the device's network addresses from the java.net interface list. getIPv4Address returns
 * the first IPv4 address found, in enumeration order, on an interface that is up. getMacAddress
 * formats each hardware address as lowercase hex pairs and prefers wlan0. Both catch any exception
 * and fall back to a fixed value, so callers get a string in every case.
 */
package com.obvobex.core.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 网络地址
 */
public class IPUtil {

    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * The first IPv4 address of an interface that is up and not the loopback, or "" when there is
     * none.
     */
    public static String getIPv4Address(Context context) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                // Down and loopback interfaces are dropped before their addresses are read.
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are passed over, and each address is checked for loopback
                    // again.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Reached both when no interface has an IPv4 address and when enumeration throws.
        return "";
    }

    /**
     * The hardware address of wlan0 (else of the first interface that has one), as
     * "aa:bb:cc:dd:ee:ff". Systems that hide it give "02:00:00:00:00:00".
     */
    public static String getMacAddress(Context context) {
        try {
            String first = null;
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                byte[] bytes = networkInterface.getHardwareAddress();
                // Interfaces without a hardware address give null or an empty array and are
                // skipped.
                if (bytes == null || bytes.length == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : bytes) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    // The mask gives the unsigned value 0 to 255, so a byte of -1 prints as "ff".
                    builder.append(String.format("%02x", b & 0xFF));
                }
                // wlan0 wins wherever it appears in the list. Until then, the first formatted
                // address is kept as a fallback.
                if ("wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    return builder.toString();
                }
                if (first == null) {
                    first = builder.toString();
                }
            }
            if (first != null) {
                return first;
            }
        } catch (Exception ignored) {
        }
        // Used when no interface has a hardware address or enumeration throws.
        return DEFAULT_MAC;
    }
}
