/*
 * Static helpers that classify the active connection as Wi-Fi, mobile or none, test whether any
 * network offers internet access, and read a stream into a string. There is also an instance
 * method that fetches a URL's body. getNetworkStatus maps getConnectivityStatus's TYPE_ values
 * onto the NETWORK_STATUS_ constants, which hold the same numbers. The reading helpers log
 * failures and return whatever text was read, possibly an empty string, instead of throwing.
 */
package com.velveto.projects.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * The public <code>NetUtils</code> is created to handle the network utility information
 * 
 */
public class NetUtils {

	/**
	 * These three are public and not final, so they can be reassigned; getConnectivityStatus
	 * returns them and getNetworkStatus compares against their current values.
	 */
	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;
	public static int TYPE_NOT_CONNECTED = 0;
	public static final int NETWORK_STATUS_NOT_CONNECTED = 0;
	public static final int NETWORK_STATUS_WIFI = 1;
	public static final int NETWORK_STATUS_MOBILE = 2;

	/**
	 * This method was used to get the data from stream
	 * 
	 * @param inputStream
	 * @return result
	 */
	public static String getStringFromInputStream(InputStream inputStream) {
		StringBuilder stringBuilder = new StringBuilder();
		String line = null;
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			// readLine drops line terminators and nothing is re-added, so "a\nb" becomes "ab". An
			// IOException partway through returns the text read up to that point.
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line);
			}
		} catch (IOException ioException) {
			ioException.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					// Closing the reader also closes the caller's stream.
					bufferedReader.close();
				} catch (IOException ioException) {
					// empty catch
				}
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * This method was used to get the connectivity status
	 * 
	 * @param context
	 * @return conn state
	 */
	public static int getConnectivityStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (null != activeNetwork) {
			// Only Wi-Fi and mobile are recognised; any other active type, such as ethernet,
			// returns TYPE_NOT_CONNECTED.
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
				return TYPE_WIFI;

			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				return TYPE_MOBILE;
		}
		return TYPE_NOT_CONNECTED;
	}

	/**
	 * This method was used to found the connectivity status
	 * 
	 * @param context
	 * @return conn state
	 */
	public static int getNetworkStatus(Context context) {
		int conn = NetUtils.getConnectivityStatus(context);
		int status = NETWORK_STATUS_NOT_CONNECTED;
		// If conn matches none of the TYPE_ values, status keeps its NOT_CONNECTED default.
		if (conn == NetUtils.TYPE_WIFI) {
			status = NETWORK_STATUS_WIFI;
		} else if (conn == NetUtils.TYPE_MOBILE) {
			status = NETWORK_STATUS_MOBILE;
		} else if (conn == NetUtils.TYPE_NOT_CONNECTED) {
			status = NETWORK_STATUS_NOT_CONNECTED;
		}
		return status;
	}

	/**
	 * This method was used to find the networkavailability
	 * 
	 * @param context
	 * @return status
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean status = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Three API-level paths; from Marshmallow on, the active network must offer internet, be
		// validated and be unrestricted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Network network = cm.getActiveNetwork();
			if (network == null)
				return false;
			NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
			status = (networkCapabilities != null)
					&& (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
					&& (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
					&& (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED));
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Before Marshmallow, every network is scanned, and validation is not required
				// here.
				Network[] networks = cm.getAllNetworks();
				if (networks.length != 0) {
					status = false;
					for (Network network : networks) {
						NetworkInfo networkInfo = cm.getNetworkInfo(network);
						if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected())
							continue;
						NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
						status = (networkCapabilities != null)
								&& ((networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
										&& (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)));
						// status stays false while networks fail. The first connected network with
						// internet and no restriction breaks out with true, so one good network is
						// enough, even if it is not the last.
						if (!status)
							continue;
						break;
					}
				} else {
					status = false;
				}
			} else {
				// Before Lollipop, an available and connected active network counts, whatever its
				// capabilities.
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				status = (networkInfo == null) ? false : (networkInfo.isAvailable() && networkInfo.isConnected());
			}
		}
		return status;
	}

    /**
	 * This method was used to read the response of the given url
	 * 
	 * @param url
	 */
	public String connectToInternet(String url) {
		// The reader uses the platform default charset. Any exception is logged and the partial
		// body, or an empty string, is returned; the connection is always disconnected in finally.
		StringBuilder sb = new StringBuilder();
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			InputStreamReader iStream = new InputStreamReader(urlConnection.getInputStream());
			int read;
			char[] buff = new char[1024];
			while ((read = iStream.read(buff)) != -1) {
				sb.append(buff, 0, read);
			}
		} catch (MalformedURLException ex) {
			Utils.displayLog(getClass(), "Error processing Places API URL");
		} catch (IOException ex) {
			ex.printStackTrace();
			Utils.displayLog(getClass(), "Error connecting to Places API");
		} catch (Exception ex) {
			ex.printStackTrace();
			Utils.displayLog(getClass(), "Error in Places API");
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return sb.toString();
	}
}
