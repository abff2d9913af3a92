/*
 * Lists one row per channel from an EPGTVs, each row showing the channel icon and a PagedView of
 * that channel's programmes. update stores the data and current time, then triggers a redraw.
 * getView then builds a new EPGSinglePageViewAdapter for the row's EPGTV with that time. The data
 * starts as a new EPGTVs and is replaced only by non-empty input.
 */
package com.ralrebex.qgs.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.activity.EPGSingleActivity;
import com.ralrebex.qgs.model.EPGTV;
import com.ralrebex.qgs.model.EPGTVs;
import com.ralrebex.qgs.util.ImageUtil;
import com.ralrebex.qgs.widget.PagedView;

public class EPGSingleAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	private static final String TAG = "EPGSingleAapter";
	private String currentTime;
	private EPGTVs epgs=new EPGTVs();
	private EPGSingleActivity activity;
	private boolean isClear;
	private int width,height;
	public EPGSingleAdapter(EPGSingleActivity activity){
		this.activity=activity;
		width=activity.getResources().getDimensionPixelSize(R.dimen.channel_icon_width);
		height=activity.getResources().getDimensionPixelSize(R.dimen.channel_icon_height);
		
	}
	
	public void update(EPGTVs epgTVs,String currentTime){
		this.isClear=false;
		this.currentTime=currentTime;
		// Null or empty input keeps the earlier data. currentTime still changes and the list still
		// redraws, so the rows' pages are rebuilt with the new time.
		if(epgTVs!=null&&epgTVs.tvList.size()>0)
			this.epgs=epgTVs;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return epgs==null?0:epgs.tvList.size();
	}

	@Override
	public Object getItem(int position) {
		return epgs==null?null:epgs.tvList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			convertView=LayoutInflater.from(activity).inflate(R.layout.epg_single_item, null);
			holder=createHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		EPGTV tv=(EPGTV) getItem(position);
		// A recycled row too gets a page adapter of its own channel's programmes.
		EPGSinglePageViewAdapter adapter=new EPGSinglePageViewAdapter(activity, tv, currentTime);
		holder.pagedView.setAdapter(adapter);
		holder.imageViewTVIcon.setTag(position);
		// The icon view is tagged with its row position before the request. Only the icon goes
		// through ImageUtil; the programme pages come from the page adapter.
		ImageUtil.getInstance().setListImage(activity, null, holder.imageViewTVIcon, tv.img,position);
		return convertView;
	}
	
	private static class ViewHolder{
		public PagedView pagedView;
		public ImageView imageViewTVIcon;
	}

	private ViewHolder createHolder(View convertView) {
		ViewHolder holder=new ViewHolder();
		holder.pagedView=(PagedView) convertView.findViewById(R.id.pageView_epg_single_item);
		holder.imageViewTVIcon=(ImageView) convertView.findViewById(R.id.imageview_epg_single_item);
		return holder;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	public void clearView() {
		this.isClear=true;
		notifyDataSetChanged();
	}

	/**
	 * Empties the stored tvList in place. After update, this is the caller's own EPGTVs object,
	 * because update keeps the reference rather than a copy.
	 */
	public void clear() {
		epgs.tvList.clear();
		notifyDataSetChanged();
	}
	
	public EPGTVs getEPGTVs() {
		return epgs;
	}

}
