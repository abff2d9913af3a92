/*
 * Binds a list of EPGColumn programmes to rows of the column_list_item layout, reusing row views
 * through a ViewHolder stored as each view's tag. For every row it first resets all widgets. It
 * then sets a progress bar from the programme's begin and end against the currentTime given at
 * construction. Finally it shows one of two sub-layouts, chosen by activeStatus. Poster and TV
 * icon images are requested from ImageUtil last, after each image view is tagged with the row
 * position.
 */
package com.ralrebex.qgs.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.model.EPGColumn;
import com.ralrebex.qgs.util.DateUtil;
import com.ralrebex.qgs.util.ImageUtil;

import java.util.List;

public class EPGResultsAdapter extends BaseAdapter{

	
	private Activity activity;
	private String currentTime;
	private List<EPGColumn> list;
	/**
	 * Channel icon dimensions in pixels, read once in the constructor. Only the poster request is
	 * given them; the TV icon request is not.
	 */
	private int width,height;
	/**
	 * currentTime and list are kept for the adapter's whole life, so every row's progress is
	 * measured against that one time. Showing progress for a later time takes a new adapter.
	 */
	public EPGResultsAdapter(Activity activity,String currentTime,List<EPGColumn> list) {
		this.activity=activity;
		this.currentTime=currentTime;
		this.list=list;
		width=getDimensionPixelSize(R.dimen.channel_icon_width);
		height=getDimensionPixelSize(R.dimen.channel_icon_height);
	}
	
	private Drawable getDrawable(int id){
		return activity.getResources().getDrawable(id);
	}
	
	private int getDimensionPixelSize(int id){
		return activity.getResources().getDimensionPixelSize(id);
	}
	
	@Override
	public int getCount() {
		// The list passed to the constructor must not be null, since its size is read directly.
		return list.size();
	}

	@Override
	public EPGColumn getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// A new row is inflated and its widgets are looked up once. A recycled row gets its holder
		// back from the tag, so the findViewById calls are not repeated.
		if(convertView==null){
			convertView=LayoutInflater.from(activity).inflate(R.layout.column_list_item, null);
			holder=createHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		// A recycled row still carries the previous programme's images, texts, visibility and
		// progress. Everything is reset before binding so no old value can show through, and the
		// poster falls back to the default picture.
		holder.poster.setImageBitmap(null);
		holder.imageViewTVIcon.setImageBitmap(null);
		holder.poster.setImageResource(R.drawable.bg_default_picture);
		holder.relativeLayoutInteractionNo.setVisibility(View.GONE);
		holder.relativeLayoutInteractionYes.setVisibility(View.GONE);
		holder.textViewNameNo.setText("");
		holder.textViewStatus.setText("");
		holder.textViewStatus.setVisibility(View.GONE);
		holder.progressBar.setProgress(0);
		
		EPGColumn column=getItem(position);
		holder.progressBar.setProgress(DateUtil.getColumnProgress(column.begin, column.end, currentTime));
		// Statuses 1, 2 and 3 show the interaction layout with a status label. Any other value,
		// including 0, falls to default and shows the plain layout with only the name and time.
		switch (column.activeStatus) {
			default:	//无互动
				holder.relativeLayoutInteractionNo.setVisibility(View.VISIBLE);
				holder.textViewNameNo.setText(column.name);
				// Begin and end each go through DateUtil.format with the pattern pair yyyy-MM-dd
				// HH:mm:ss and HH:mm, and are joined with " - " into a start-to-end range.
				holder.textViewTimeNo.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin)+" - "+DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
				break;
			case 1:	//互动即将开始
				holder.relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
				holder.textViewNameYes.setText(column.name);
				holder.textViewStatus.setTextColor(Color.parseColor("#38c5e5"));
				holder.textViewTimeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin)+" - "+DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
				holder.textViewStatus.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.bg_interaction_unstart), null, null, null);
				holder.textViewStatus.setText("活动即将开始");
				holder.textViewStatus.setVisibility(View.VISIBLE);
				break;
			case 2://互动进行中
				holder.relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
				holder.textViewNameYes.setText(column.name);
				holder.textViewStatus.setTextColor(Color.parseColor("#ff8c00"));
				holder.textViewTimeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin)+" - "+DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
				holder.textViewStatus.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.bg_interaction_ongoing), null, null, null);
				holder.textViewStatus.setText("活动进行中");
				holder.textViewStatus.setVisibility(View.VISIBLE);
				break;
			// Status 3 uses the same drawable and text colour as status 1 and differs only in its
			// label. Status 2 has its own drawable and colour.
			case 3://互动结束
				holder.relativeLayoutInteractionYes.setVisibility(View.VISIBLE);
				holder.textViewNameYes.setText(column.name);
				holder.textViewTimeYes.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.begin)+" - "+DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", column.end));
				holder.textViewStatus.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.bg_interaction_unstart), null, null, null);
				holder.textViewStatus.setTextColor(Color.parseColor("#38c5e5"));
				holder.textViewStatus.setText("活动已结束");
				holder.textViewStatus.setVisibility(View.VISIBLE);
				break;
		}
		
		// Both image views are tagged with their row position before the requests start, so each
		// view records the row it was last bound for. The same position is also passed to
		// ImageUtil.
		holder.poster.setTag(position);
		holder.imageViewTVIcon.setTag(position);
		ImageUtil.getInstance().setListImage(activity, null, holder.poster, column.img,width,height,position);
		ImageUtil.getInstance().setListImage(activity, null, holder.imageViewTVIcon, column.imgTV,position);
		
		return convertView;
	}
	
	/**
	 * Caches the child views of one row. Widgets from both sub-layouts are held because a recycled
	 * row may switch between the plain and interaction layouts.
	 */
	private static class ViewHolder{
		public RelativeLayout relativeLayoutInteractionNo,relativeLayoutInteractionYes;
		public TextView textViewNameNo,textViewNameYes,textViewTimeNo,textViewTimeYes,textViewStatus;
		public ProgressBar progressBar;
		public ImageView poster,imageViewTVIcon;
	}

	private ViewHolder createHolder(View convertView) {
		ViewHolder holder=new ViewHolder();
		holder.relativeLayoutInteractionYes=(RelativeLayout) convertView.findViewById(R.id.relativelayout_column_list_item_interaction_yes);
		holder.textViewNameYes=(TextView) convertView.findViewById(R.id.textview_column_list_item_name_interaction_yes);
		holder.textViewTimeYes=(TextView) convertView.findViewById(R.id.textview_column_list_item_time_interaction_yes);
		holder.textViewStatus=(TextView) convertView.findViewById(R.id.textview_column_list_item_status_interaction_yes);
		
		holder.relativeLayoutInteractionNo=(RelativeLayout) convertView.findViewById(R.id.relativelayout_column_list_item_interaction_no);
		holder.textViewNameNo=(TextView) convertView.findViewById(R.id.textview_column_list_item_name_interaction_no);
		holder.textViewTimeNo=(TextView) convertView.findViewById(R.id.textview_column_list_item_time_interaction_no);
		holder.progressBar=(ProgressBar) convertView.findViewById(R.id.progressbar_column_list_item);
	
		holder.poster=(ImageView) convertView.findViewById(R.id.imageview_column_list_item_poster);
		holder.imageViewTVIcon=(ImageView) convertView.findViewById(R.id.imageview_column_list_item_tv);
		return holder;
	}

}
