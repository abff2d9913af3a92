/*
 * Feeds a list from offers.offerList and reads that list on every call, so changes to it show
 * after notifyDataSetChanged. Rows reuse convertView and fill name and description into
 * offer_item.
 */
package com.ralrebex.qgs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.model.OfferApp;
import com.ralrebex.qgs.model.OfferApps;

/**
 * One row per offer app: its name and description.
 */
public class AppOfferAdapter extends BaseAdapter {
	private Context context;
	private OfferApps offers;

	public AppOfferAdapter(Context context, OfferApps offers) {
		this.context = context;
		this.offers = offers;
	}

	@Override
	public int getCount() {
		return offers.offerList.size();
	}

	@Override
	public Object getItem(int position) {
		return offers.offerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list order does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent without attaching it, so the row gets the list's layout
			// params.
			convertView = LayoutInflater.from(context).inflate(R.layout.offer_item, parent, false);
		}
		OfferApp app = offers.offerList.get(position);
		((TextView) convertView.findViewById(R.id.offer_item_name)).setText(app.name);
		((TextView) convertView.findViewById(R.id.offer_item_desc)).setText(app.description);
		return convertView;
	}
}
