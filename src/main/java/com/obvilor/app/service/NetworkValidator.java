package com.obvilor.app.service;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * NetworkValidator 是一个验证网络地址的工具类。
 * 它提供了验证 IPv4、IPv6 和端口号的方法。
 */
public class NetworkValidator {
    /**
     * 判断是否是有效的 IPv4 或 IPv6 地址
     *
     * @param ipAddress 待验证的 IP 地址
     * @return 如果是有效的 IPv4 或 IPv6 地址返回 true，否则返回 false
     */
    public static boolean isValidIP(String ipAddress) {
        try {
            // 使用 InetAddress.getByName 方法进行验证
            InetAddress addr = InetAddress.getByName(ipAddress);
            String normalizedAddress = addr.getHostAddress();
            // Only an IPv6 literal holds a colon; its text may be shortened or padded, so it is not
            // compared with the expanded form.
            if (!normalizedAddress.equals(ipAddress) && !ipAddress.contains(":")) {
                if (ipAddress.startsWith("[") && ipAddress.endsWith("]")) {
                    if (!normalizedAddress.equals(ipAddress.substring(1, ipAddress.length() - 1))) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * 判断是否是有效的 IPv4 或域名
     *
     * @param ip 待验证的 IP 地址或域名
     * @return 如果是有效的 IPv4 或域名返回 true，否则返回 false
     */
    public static boolean isValidIPv4OrDomain(String ip) {
        // IPv4 octets are limited to 0–255. A domain needs at least one dot, labels of 1–63
        // letters, digits or hyphens with no hyphen at either end, and at most 255 characters, so
        // "localhost" fails; digits and dots alone are an IPv4 address, not a domain.
        if (ip == null) {
            return false;
        }

        // IPv4 地址验证的正则表达式
        String ipv4Pattern = "^((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
        // 域名验证的正则表达式
        String domainPattern = "^(?!-)[A-Za-z0-9-]{1,63}(?<!-)(\\.(?!-)[A-Za-z0-9-]{1,63}(?<!-))*(?<=[A-Za-z0-9])$";

        boolean isIPv4 = ip.matches(ipv4Pattern);
        boolean isDomain = ip.matches(domainPattern) && ip.length() <= 255 && !ip.endsWith(".") && ip.contains(".") && !ip.matches("[0-9.]+");

        return isIPv4 || isDomain;
    }

    /**
     * 判断是否是有效的 IPv6 地址
     *
     * @param ipAddress 待验证的 IP 地址
     * @return 如果是有效的 IPv6 地址返回 true，否则返回 false
     */
    public static boolean isValidIPv6(String ipAddress) {
        // Square brackets are stripped first. A host name passes only if the address it resolves
        // to is IPv6.
        try {
            // 尝试将地址转换为 InetAddress 对象
            InetAddress addr;
            String normalizedAddress = ipAddress;
            if (ipAddress.startsWith("[") && ipAddress.endsWith("]")) {
                normalizedAddress = ipAddress.substring(1, ipAddress.length() - 1);
            }
            addr = InetAddress.getByName(normalizedAddress);
            return addr instanceof Inet6Address;
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * 判断是否是有效的端口号
     *
     * @param portStr 待验证的端口号字符串
     * @return 如果是有效的端口号返回 true，否则返回 false
     */
    public static boolean isValidPort(String portStr) {
        // Non-numeric text, and null, throw NumberFormatException here and return false.
        try {
            int port = Integer.parseInt(portStr);
            return isValidPort(port);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 判断是否是有效的端口号
     *
     * @param port 待验证的端口号
     * @return 如果是有效的端口号返回 true，否则返回 false
     */
    public static boolean isValidPort(int port) {
        // Port 0 counts as valid.
        return port >= 0 && port <= 65535;
    }

    // 测试方法
    public static void main(String[] args) {
        // 测试IP地址
        System.out.println("IP地址测试:");
        System.out.println("192.168.1.1 - " + isValidIP("192.168.1.1"));
        System.out.println("256.168.1.1 - " + isValidIP("256.168.1.1"));
        System.out.println("2001:0db8:85a3:0000:0000:8a2e:0370:7334 - " + isValidIP("2001:0db8:85a3:0000:0000:8a2e:0370:7334"));
        System.out.println("[2001:db8::1] - " + isValidIP("[2001:db8::1]"));
        System.out.println("example.com - " + isValidIP("example.com"));

        // 测试端口号
        System.out.println("\n端口测试:");
        System.out.println("80 - " + isValidPort(80));
        System.out.println("8080 - " + isValidPort("8080"));
        System.out.println("0 - " + isValidPort(0));
        System.out.println("65535 - " + isValidPort(65535));
        System.out.println("-1 - " + isValidPort(-1));
        System.out.println("65536 - " + isValidPort(65536));
        System.out.println("abc - " + isValidPort("abc"));
    }
}
