/*
 * Supplies three fixed pages, each an inflated epg_item layout whose ListView is driven by its own
 * EPG1Plus2Adapter. The pages are built once in the constructor and getView returns them as they
 * are. update gives every page the same EPGTVs plus that page's index, and clear and refreshAll
 * pass their call on to the inner adapters. A scroll listener on each list writes the visible row
 * range into fields on the application object, which all three pages share.
 */
package com.ralrebex.qgs.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralrebex.qgs.RalreBexApplication;
import com.ralrebex.qgs.R;
import com.ralrebex.qgs.activity.EPGActivity;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.EPGTVs;
import com.ralrebex.qgs.model.ListViewCursor;

import java.util.ArrayList;
import java.util.List;

public class EPGAdapter extends PagedAdapter {
	private static final String TAG = "EPGAdapter";
	private EPGActivity activity;
	private List<View> viewList = new ArrayList<View>();
	private EPGTVs epgTVs;
	private RalreBexApplication application;
	public EPGAdapter(EPGActivity activity){
		this.activity=activity;
		application=(RalreBexApplication) activity.getApplication();
		init();
	}
	/**
	 * These are the same adapters that init sets on each page's ListView; refreshAll reaches them
	 * through this list, while update and clear look them up from the views.
	 */
	private List<EPG1Plus2Adapter> adapterList=new ArrayList<EPG1Plus2Adapter>();
	private void init() {
		for(int i=0;i<3;i++){
			View view=LayoutInflater.from(activity).inflate(R.layout.epg_item, null);
			// Each page gets its own cursor, captured by that page's scroll listener, holding the
			// last visible row and the total row count.
			final ListViewCursor cursorListView=new ListViewCursor();
			ListView listView=(ListView) view.findViewById(R.id.listview_epg_item);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setDivider(null);
			EPG1Plus2Adapter adapter=new EPG1Plus2Adapter(activity);
			adapterList.add(adapter);
			listView.setAdapter(adapter);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					switch (view.getId()) {
					case R.id.listview_epg_item:
						// The range is widened by one row on each side where possible. With
						// firstVisibleItem 5, visibleItemCount 4 and totalItemCount 20, lastItem
						// is 8, start is 4 and end is 9. At the top, start stays 0, and when row
						// 19 is visible, end stays 19. The application fields are shared, so the
						// page that scrolled last sets them.
						cursorListView.lastItem=firstVisibleItem+visibleItemCount-1;
						if(firstVisibleItem==0){
							application.listViewIndexStart=firstVisibleItem;
						}else{
							application.listViewIndexStart=firstVisibleItem-1;
						}
						if(cursorListView.lastItem==totalItemCount-1){
							application.listViewIndexEnd=cursorListView.lastItem;
						}else{
							application.listViewIndexEnd=cursorListView.lastItem+1;
						}
						cursorListView.totalItemCount=totalItemCount;
						break;
					default:
						break;
					}
					
				}
			});
			listView.setOnItemClickListener(adapter);
			viewList.add(view);
		}	
		
	}

	@Override
	public int getCount() {
		return viewList==null?0:viewList.size();
	}

	@Override
	public Object getItem(int position) {
		return viewList==null||viewList.size()==0?null:viewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Console.d(TAG, "viewList size "+viewList.size());
		// convertView is ignored and the prebuilt page is returned. A position past the end gets
		// the last page, so position 4 with three pages returns the page at index 2.
		return position>=viewList.size()?viewList.get(viewList.size()-1):viewList.get(position);
	}
	
	/**
	 * Null or empty data is ignored and leaves the pages unchanged. Otherwise page i is given
	 * index i, and its list jumps back to the first row.
	 */
	public void update(EPGTVs epgTVs,String currentTime) {
		if(epgTVs==null||epgTVs.tvList.size()<1){
			return ;
		}
		this.epgTVs=epgTVs;
		int size=viewList.size();
		for(int i=0;i<size;i++){
			View view=viewList.get(i);
			ListView listView=(ListView) view.findViewById(R.id.listview_epg_item);
			EPG1Plus2Adapter adapter=(EPG1Plus2Adapter) listView.getAdapter();
			adapter.update(epgTVs, i,currentTime);
			listView.setSelection(0);
		}
	}
	
	/**
	 * @param index adapterIndex
	 */
	public void refresh(int index){
		if(index<0) return ;
		if(index<adapterList.size()){
		}
	}
	
	/**
	 * 刷新全部内容
	 */
	public void refreshAll(){
		for(EPG1Plus2Adapter adapter:adapterList){
			adapter.notifyDataSetChanged();
		}
		notifyDataSetChanged();
	}
	/**
	 * When isData is true, every page's adapter runs clearData; when false, it runs clearView. The
	 * stored epgTVs is kept either way.
	 */
	public void clear(boolean isData) {
		int size=viewList.size();
		for(int i=0;i<size;i++){
			View view=viewList.get(i);
			ListView listView=(ListView) view.findViewById(R.id.listview_epg_item);
			EPG1Plus2Adapter adapter=(EPG1Plus2Adapter) listView.getAdapter();
			if(isData) adapter.clearData();
			else adapter.clearView();
		}
	}
	public EPGTVs getEPGTVs() {
		return epgTVs;
	}
}
