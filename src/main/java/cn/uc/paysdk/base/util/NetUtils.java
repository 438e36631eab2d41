/*
 * Finds the first non-loopback IPv4 address by walking every network interface and its addresses
 * in the order the platform lists them. It returns null when there is none or the lookup throws.
 */
package cn.uc.paysdk.base.util;

import cn.uc.paysdk.lib.logger.Logs;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络地址工具.
 */
public class NetUtils {

	private static final String TAG = "NetUtils";

	/**
	 * @return 本机第一个非回环 IPv4 地址；没有时返回 null
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// The null check covers a platform that reports no interfaces as a null enumeration.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Loopback and IPv6 addresses are skipped; the first address that passes wins,
					// even if other interfaces have one too.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Logs.w(TAG, "getLocalIpAddress: " + e.toString());
		}
		return null;
	}
}
