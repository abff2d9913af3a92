/*
 * Parses the offer apps answer into a list of OfferApp, keeping the server's order.
 */
package com.ralrebex.qgs.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The offer apps list. offerList is never null.
 */
public class OfferApps {
	public List<OfferApp> offerList = new ArrayList<OfferApp>();

	/**
	 * @param response
	 * 		the "Response" object of the server's answer.
	 */
	public static OfferApps json2OfferApps(Context context, JSONObject response) throws JSONException {
		OfferApps apps = new OfferApps();
		JSONArray list = response.optJSONArray("offer_list");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			OfferApp app = new OfferApp();
			app.name = o.optString("name");
			app.description = o.optString("description");
			// The JSON key is appstore_url, not the field's camel-case name.
			app.appstoreURL = o.optString("appstore_url");
			apps.offerList.add(app);
		}
		return apps;
	}
}
