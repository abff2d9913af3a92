/*
 * Holds the server hosts and the client's identity fields, and turns a request's parameters into
 * the signed query string the services send. Callers fill USER_ID, IMEI_MAC, CLIENT_AGENT and the
 * location fields, which are read on every call to getParamsString. A request adds its own
 * Parameters, getParamsString appends the common ones and a signature, and toQuery encodes them
 * all.
 */
package com.ralrebex.qgs.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralrebex.qgs.model.Parameter;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * The server hosts and the common client parameters sent with every request.
 */
public class URLHelper {
	public static final String HOST_TV_API = "http://api.example/tv_api/";
	/** Default host of the interactive activities; an override has the form <domain>/tv_api/api/activity/. */
	public static final String HOST_ACTIVITY = "http://api.example/tv_api/api/activity/";
	public static final String HOST_ADMIN = "http://api.example/tv_api/api/admin/";
	public static final String HOST_COLUMN = "http://api.example/tv_api/api/column/";
	public static final String HOST_EPG = "http://api.example/tv_api/api/epg/";
	public static final String HOST_EPG_IDENTIFY = "http://api.example/tv_api/api/identify/";
	public static final String HOST_USER = "http://api.example/tv_api/api/user/";

	public static final String KEY_COPYRIGHT_ID = "copyRightId";
	public static final String COPYRIGHT_ID = "1";
	public static final String API_VERSION = "1.0";
	public static final String CLIENT_TYPE = "android";

	/** Set at start and on login/logout. */
	public static String USER_ID = "";
	/** "imei|mac", one of them, or "". */
	public static String IMEI_MAC = "";
	/** model/Android/release/w*h/version/channel, set at start. */
	public static String CLIENT_AGENT = "";
	/** Last known location, set when the location comes in. */
	public static String LATITUDE = "";
	public static String LONGITUDE = "";

	/**
	 * Add the common client parameters to params (in place) and make the query string.
	 * @param context
	 *              the context
	 * @param params
	 *              the request parameters; the common ones are appended to this list
	 * @param sign
	 *              true to append "signflag", the MD5 of the query before it
	 * @return
	 *              the URL-encoded query string, without "?"
	 */
	public static String getParamsString(Context context, List<Parameter> params, boolean sign) {
		// The common pairs always follow the request's own ones, in this fixed order. The list is
		// changed in place, so passing the same list twice adds them twice.
		add(params, "user_id", USER_ID);
		add(params, "imei_mac", IMEI_MAC);
		add(params, "Client-Agent", CLIENT_AGENT);
		add(params, "APIVersion", API_VERSION);
		add(params, "Client-Type", CLIENT_TYPE);
		add(params, KEY_COPYRIGHT_ID, COPYRIGHT_ID);
		add(params, "latitude", LATITUDE);
		add(params, "longitude", LONGITUDE);
		String query = toQuery(params);
		// The signature covers the full query built so far: for example,
		// "Action=vote&...&longitude=" is hashed and the result is appended as the last pair,
		// signflag=<32 hex digits>. The query is then built again to include it.
		if (sign) {
			add(params, "signflag", md5(query));
			query = toQuery(params);
		}
		return query;
	}

	/**
	 * The common client parameters as a suffix for a stored page url: "?user_id=...&...".
	 */
	public static String getUrlParameter() {
		// getParamsString does not read its context, so null is accepted here.
		return "?" + getParamsString(null, new ArrayList<Parameter>(), true);
	}

	/** Whether the device has an active network. */
	public static boolean networkIsEnable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True when any network is active, even one still connecting; checkNetworkConnection also
		// requires it to be connected.
		return cm != null && cm.getActiveNetworkInfo() != null;
	}

	/** Whether the active network is connected. */
	public static boolean checkNetworkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static void add(List<Parameter> params, String name, String value) {
		Parameter p = new Parameter();
		p.setName(name);
		p.setValue(value);
		params.add(p);
	}

	private static String toQuery(List<Parameter> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Parameter p : params) {
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(p.getValue() == null ? "" : URLEncoder.encode(p.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			// UTF-8 is always supported, so the checked encoding exception is wrapped rather than
			// declared.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				// %02x turns each signed byte into two lowercase hex digits, so the hash is always
				// 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
