/*
 * Opens HTTP connections after adjusting the process-wide http.proxyHost and http.proxyPort
 * properties to the active network. On Wi-Fi it clears properties that applySystemProxy set
 * earlier; on another network whose extra info contains "wap" or "WAP" it copies the system
 * default proxy into them first. With no active network it opens directly with whatever properties
 * exist. Because these are system properties, each change affects every later connection in the
 * process.
 */
package com.cyvaza.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

public class NetUtils {
	/** Whether applySystemProxy set http.proxyHost/Port; only then does a Wi-Fi connection clear them. */
	private static boolean proxySet;

	/**
	 * 在 WAP 移动网络下先应用系统代理, 再打开连接.
	 * 
	 * @param url Usage: 
	 * 1     HttpURLConnection con = (HttpURLConnection) url.openConnection();
	 *          con.connect();
	 *          con.getResponseCode()
	 * 2     InputStream in = con.getInputStream();
	 *        ....
	 *        in.close();
	 * 
	 * 3     con.disconnect();
	 * @throws IOException
	 */
	public static HttpURLConnection openConnection(Context context, URL url) 
	throws IOException	
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService( 
				Context.CONNECTIVITY_SERVICE );
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network info skips all proxy handling.
		if (info!=null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				if (proxySet) {
					System.clearProperty("http.proxyHost");
					System.clearProperty("http.proxyPort");
					proxySet = false;
				}
				return (HttpURLConnection) url.openConnection();
			}
			String proxyName = info.getExtraInfo();
			// Case-sensitive check: "wap" and "WAP" match, "Wap" does not.
			if (proxyName != null && (proxyName.contains("wap") || proxyName.contains("WAP"))) {
				applySystemProxy();			
			}
		}
		return (HttpURLConnection) url.openConnection();
	}
	
	public static void applySystemProxy() {
		String proxyHost = Proxy.getDefaultHost();
		int proxyPort = Proxy.getDefaultPort();
		Properties props = System.getProperties();
		// With no default host, any existing proxy properties are removed instead.
		if (!TextUtils.isEmpty(proxyHost)) {
			props.setProperty("http.proxyHost", proxyHost);
			props.setProperty("http.proxyPort", String.valueOf(proxyPort));
			proxySet = true;
		}
		else if (props.containsKey("http.proxyHost")) {
			props.remove("http.proxyHost");
			props.remove("http.proxyPort");
			
		}
	}

}
