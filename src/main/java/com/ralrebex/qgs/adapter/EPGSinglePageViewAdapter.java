/*
 * Serves the pages of one channel guide to a paged view that always asks for three positions, with
 * one inflated page for each guide column. init inflates the pages and fills in their progress
 * bar, name, time range and status. The private update then trims the page list to the guide's
 * column count and rebinds each page to the column at the same index. It also attaches the click
 * listener that hands that column back to the activity, and loads the poster. The public update
 * swaps in a new guide and time, reruns that rebind and then calls notifyDataSetChanged. clear
 * reaches into the list embedded in each page and clears that list's adapter.
 */
package com.ralrebex.qgs.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.activity.EPGSingleActivity;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.EPGColumn;
import com.ralrebex.qgs.model.EPGTV;
import com.ralrebex.qgs.model.TVColumn;
import com.ralrebex.qgs.util.DateUtil;
import com.ralrebex.qgs.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * EPG SinglePageViewAdapter
 * 
 */
public class EPGSinglePageViewAdapter extends PagedAdapter {
	/**
	 * Log tag for the Console.d call in getView.
	 */
	private static final String TAG = "EPGSinglePageViewAdapter";

	/**
	 * Inflates the pages, supplies their resources and receives the selected column through its
	 * finish(Intent).
	 */
	private EPGSingleActivity activity;
	/**
	 * Holds one page per guide column, in column order, so index i shows column i of the current
	 * guide.
	 */
	private List<View> viewList;
	/**
	 * Passed to DateUtil.getColumnProgress for every progress bar. The constructor sets it and
	 * only update(EPGTV, String) replaces it.
	 */
	private String currentTime;
	/**
	 * Guide whose columns init reads. update(EPGTV, String) replaces it.
	 */
	private EPGTV epgTV;

	/**
	 * @param activity
	 * @param epgTV
	 * @param currentTime
	 *            current date and time
	 */
	public EPGSinglePageViewAdapter(EPGSingleActivity activity, EPGTV epgTV, String currentTime) {
		super();
		this.viewList = new ArrayList<View>();
		this.activity = activity;
		this.epgTV = epgTV;
		this.currentTime = currentTime;
		// init must come first, because the rebind walks viewList and only touches pages that init
		// has already inflated.
		init();
		// The pages get their click listener and poster from the same path a rebind takes.
		update(epgTV);
	}

	/**
	 * Inflates one page per column of the current guide and fills its progress bar and status
	 * layout, leaving the click listener and poster to the rebind.
	 */
	private void init() {
		int size = epgTV.columns.columns.size();
		for (int i = 0; i < size; i++) {
			EPGColumn column = (EPGColumn) epgTV.columns.columns.get(i);
			View view = LayoutInflater.from(this.activity).inflate(R.layout.epg_pageview_item, null);
			ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressbar_pageview_item);
			// The value comes from the column's begin and end against currentTime, so a rebind
			// with a newer time moves the bar.
			bar.setProgress(DateUtil.getColumnProgress(column.begin, column.end, currentTime));// progress
			RelativeLayout relativeLayoutInteractionYes = (RelativeLayout) view
					.findViewById(R.id.relativelayout_pageview_item_interaction_yes);
			RelativeLayout relativeLayoutInteractionNo = (RelativeLayout) view
					.findViewById(R.id.relativelayout_pageview_item_interaction_no);

			TextView name_interactionYes = (TextView) view.findViewById(R.id.textview_pageview_item_name_interaction_yes);
			TextView time_interactionYes = (TextView) view.findViewById(R.id.textview_pageview_item_time_interaction_yes);
			TextView status_interactionYes = (TextView) view.findViewById(R.id.textview_pageview_item_status_interaction_yes);
			TextView name_interactionNo = (TextView) view.findViewById(R.id.textview_pageview_item_name_interaction_no);
			TextView time_interactionNo = (TextView) view.findViewById(R.id.textview_pageview_item_time_interaction_no);

			// Statuses 1, 2 and 3 show the interactive layout with a status label meaning about to
			// start, in progress and ended. Status 2 gets the ongoing icon and orange text, while
			// 1 and 3 share the unstart icon and blue text. Any other value shows the plain layout
			// with only the name and time.
			switch (column.activeStatus) {
			case 1:
				relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
				name_interactionYes.setText(column.name);
				status_interactionYes.setTextColor(0xff38c5e5);
				// Begin and end are converted from the yyyy-MM-dd HH:mm:ss pattern to HH:mm and
				// joined, so a programme from 19:30:00 to 20:15:00 reads "19:30 - 20:15".
				time_interactionYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + " - "
						+ DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
				status_interactionYes.setCompoundDrawablesWithIntrinsicBounds(this.activity.getResources().getDrawable(
						R.drawable.bg_interaction_unstart), null, null, null);
				status_interactionYes.setText("活动即将开始");
				status_interactionYes.setVisibility(View.VISIBLE);
				break;
			case 2:
				relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
				name_interactionYes.setText(column.name);
				status_interactionYes.setTextColor(0xffff8c00);
				time_interactionYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + " - "
						+ DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
				status_interactionYes.setCompoundDrawablesWithIntrinsicBounds(this.activity.getResources().getDrawable(
						R.drawable.bg_interaction_ongoing), null, null, null);
				status_interactionYes.setText("活动进行中");
				status_interactionYes.setVisibility(View.VISIBLE);
				break;
			case 3:
				relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
				name_interactionYes.setText(column.name);
				time_interactionYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + " - "
						+ DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
				status_interactionYes.setCompoundDrawablesWithIntrinsicBounds(this.activity.getResources().getDrawable(
						R.drawable.bg_interaction_unstart), null, null, null);
				status_interactionYes.setTextColor(0xff38c5e5);
				status_interactionYes.setText("活动已结束");
				status_interactionYes.setVisibility(View.VISIBLE);
				break;
			// Only the plain layout is made visible here, and the interactive one keeps whatever
			// visibility the layout file gives it.
			default:
				relativeLayoutInteractionNo.setVisibility(View.VISIBLE);
				name_interactionNo.setText(column.name);
				time_interactionNo.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + " - "
						+ DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
				break;
			}
			// Page i goes in at index i, and the rebind relies on this when it pairs pages with
			// columns by index.
			viewList.add(view);
		}
	}

	@Override
	public int getCount() {
		// Reports three positions whatever the guide holds, and getView fills any position past
		// the last page.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when there are no pages, and otherwise the page at that position.
		return viewList == null || viewList.size() == 0 ? null : viewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Console.d(TAG, "viewList size " + viewList.size() + ", position " + position);
		// A position past the last page, such as position 2 when the guide has two columns, gets a
		// new empty View. convertView is ignored because every page keeps its own view.
		return viewList == null || viewList.size() == 0 || position >= viewList.size() ? new View(this.activity) : viewList
				.get(position);
	}

	/**
	 * update view when interaction change
	 */
	public void update(EPGTV tv, String currentTime) {
		// A null guide is ignored, and the stored time and guide stay as they were. A guide with no
		// columns keeps no page, so the row shows none of the previous channel's programmes.
		if (tv == null) {
			return;
		}
		// Stored before the rebind because the private update reads this field when it sets each
		// progress bar.
		this.currentTime = currentTime;
		this.epgTV = tv;
		update(tv);
		// Runs after the rebind so the paged view picks up the trimmed page list and the new
		// bindings.
		notifyDataSetChanged();
	}

	/**
	 * Sets the click listener and loads the poster of every page; the constructor runs it too.
	 */
	private void update(final EPGTV epgTV) {
		// Pages past the new guide's last column are dropped; getView shows an empty View there.
		while (viewList.size() > epgTV.columns.columns.size()) {
			viewList.remove(viewList.size() - 1);
		}
		// Pages are never added here, so a guide with more columns than there are pages shows only
		// as many columns as there are pages.
		int size = viewList.size();
		// Loops over the pages left and reads the new guide's columns by the same index.
		for (int i = 0; i < size; i++) {
			// Captured as final so each page's listener sends the column bound in this pass, and
			// the next rebind replaces that listener.
			final EPGColumn column = (EPGColumn) epgTV.columns.columns.get(i);

			View view = viewList.get(i);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Only tvId and id are copied into the TVColumn, which travels as the extra
					// intent_name_column_info_column.
					TVColumn c = new TVColumn();
					c.tvId = column.tvId;
					c.id = column.id;
					intent.putExtra("intent_name_column_info_column", c);
					// The intent goes to the activity's finish(Intent) rather than to
					// startActivity.
					EPGSinglePageViewAdapter.this.activity.finish(intent);
				}

			});

			ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressbar_pageview_item);
			// Uses the stored currentTime, not a time passed in, so the public update must set the
			// field before calling here.
			bar.setProgress(DateUtil.getColumnProgress(column.begin, column.end, currentTime));// progress

			RelativeLayout relativeLayoutInteractionYes = (RelativeLayout) view
					.findViewById(R.id.relativelayout_pageview_item_interaction_yes);
			RelativeLayout relativeLayoutInteractionNo = (RelativeLayout) view
					.findViewById(R.id.relativelayout_pageview_item_interaction_no);

			TextView name_interactionYes = (TextView) view.findViewById(R.id.textview_pageview_item_name_interaction_yes);
			TextView time_interactionYes = (TextView) view.findViewById(R.id.textview_pageview_item_time_interaction_yes);
			TextView status_interactionYes = (TextView) view.findViewById(R.id.textview_pageview_item_status_interaction_yes);
			TextView name_interactionNo = (TextView) view.findViewById(R.id.textview_pageview_item_name_interaction_no);
			TextView time_interactionNo = (TextView) view.findViewById(R.id.textview_pageview_item_time_interaction_no);

			ImageView imageViewPost = (ImageView) view.findViewById(R.id.imageview_epg_pageview_item_poster);
			ImageUtil.getInstance().setImage(this.activity, null, imageViewPost, column.img);

			// The switch shows one layout; the one a reused page showed before is hidden first.
			relativeLayoutInteractionYes.setVisibility(View.GONE);
			relativeLayoutInteractionNo.setVisibility(View.GONE);
			// Same status mapping as in init.
			switch (column.activeStatus) {
			case 1:
				relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
				name_interactionYes.setText(column.name);
				status_interactionYes.setTextColor(0xff38c5e5);
				time_interactionYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + " - "
						+ DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
				status_interactionYes.setCompoundDrawablesWithIntrinsicBounds(this.activity.getResources().getDrawable(
						R.drawable.bg_interaction_unstart), null, null, null);
				status_interactionYes.setText("活动即将开始");
				status_interactionYes.setVisibility(View.VISIBLE);
				break;
			case 2:
				relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
				name_interactionYes.setText(column.name);
				status_interactionYes.setTextColor(0xffff8c00);
				time_interactionYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + " - "
						+ DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
				status_interactionYes.setCompoundDrawablesWithIntrinsicBounds(this.activity.getResources().getDrawable(
						R.drawable.bg_interaction_ongoing), null, null, null);
				status_interactionYes.setText("活动进行中");
				status_interactionYes.setVisibility(View.VISIBLE);
				break;
			case 3:
				relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
				name_interactionYes.setText(column.name);
				time_interactionYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + " - "
						+ DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
				status_interactionYes.setCompoundDrawablesWithIntrinsicBounds(this.activity.getResources().getDrawable(
						R.drawable.bg_interaction_unstart), null, null, null);
				status_interactionYes.setTextColor(0xff38c5e5);
				status_interactionYes.setText("活动已结束");
				status_interactionYes.setVisibility(View.VISIBLE);
				break;
			default:
				relativeLayoutInteractionNo.setVisibility(View.VISIBLE);
				name_interactionNo.setText(column.name);
				time_interactionNo.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin) + " - "
						+ DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
				break;
			}
		}
	}

	/**
	 * clear view of listview
	 *
	 * @param isData
	 *            whether clear data
	 */
	public void clear(boolean isData) {
		// Each page must hold a ListView with id listview_epg_item whose adapter is an
		// EPG1Plus2Adapter, or the lookup or the cast throws.
		int size = viewList.size();
		ListView listView = null;
		EPG1Plus2Adapter adapter = null;
		for (int i = 0; i < size; i++) {
			View view = viewList.get(i);
			listView = (ListView) view.findViewById(R.id.listview_epg_item);
			adapter = (EPG1Plus2Adapter) listView.getAdapter();
			// true calls clearData and false calls clearView on each list adapter, and only the
			// pages still in viewList are touched.
			if (isData) {
				adapter.clearData();
			} else {
				adapter.clearView();
			}
		}
	}
}
