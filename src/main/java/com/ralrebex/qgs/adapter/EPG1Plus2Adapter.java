/*
 * Builds one page of the guide from all channels and leaves the drawing to an EPGResultsAdapter
 * that shares the same list. update refills the list and makes a new row adapter with the current
 * time, and getView forwards to it. onItemClick turns the chosen EPGColumn into a TVColumn holding
 * only tvId and id, and hands it to the activity's finish.
 */
package com.ralrebex.qgs.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ralrebex.qgs.activity.EPGActivity;
import com.ralrebex.qgs.model.EPGColumn;
import com.ralrebex.qgs.model.EPGTV;
import com.ralrebex.qgs.model.EPGTVs;
import com.ralrebex.qgs.model.TVColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the three-page guide: for every channel the column at the page's index (0 on air,
 * 1 next, 2 after), in rows of column_list_item drawn as EPGResultsAdapter draws them. A tap
 * hands the column back to the home screen.
 */
public class EPG1Plus2Adapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private EPGActivity activity;
	/**
	 * Shared by reference with rows, so clearing or filling it here changes what rows draws.
	 */
	private List<EPGColumn> list = new ArrayList<EPGColumn>();
	private EPGResultsAdapter rows;

	public EPG1Plus2Adapter(EPGActivity activity) {
		this.activity = activity;
		rows = new EPGResultsAdapter(activity, null, list);
	}

	public void update(EPGTVs epgTVs, int page, String currentTime) {
		list.clear();
		for (EPGTV tv : epgTVs.tvList) {
			// A channel without a column at this index has no row on this page.
			if (tv.columns.columns.size() > page) {
				// On page 2 a channel needs at least three columns, so a channel with two is
				// skipped. Positions here therefore need not match the channel order in epgTVs.
				list.add((EPGColumn) tv.columns.columns.get(page));
			}
		}
		// The rows adapter keeps its time for life, so a new time needs a new one.
		rows = new EPGResultsAdapter(activity, currentTime, list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// position comes from this adapter's list, and rows holds that same list, so the two stay
		// in step.
		return rows.getView(position, convertView, parent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EPGColumn column = list.get(position);
		Intent intent = new Intent();
		TVColumn c = new TVColumn();
		c.tvId = column.tvId;
		c.id = column.id;
		intent.putExtra("intent_name_column_info_column", c);
		activity.finish(intent);
	}

	public void clearData() {
		list.clear();
		notifyDataSetChanged();
	}

	/**
	 * Redraws without changing the list.
	 */
	public void clearView() {
		notifyDataSetChanged();
	}
}
