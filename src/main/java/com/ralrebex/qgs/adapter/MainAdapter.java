/*
 * Builds one scrollable page per TV column and hands these pages to a paging container driven by
 * MainActivity. Each page is a ListView whose header shows the poster, status bubbles, progress,
 * toolbar, vote and introduction, and whose footer holds a two-column info-tag stream plus a
 * "more" loader. update() rebuilds or reuses pages from fresh column data through updatePage().
 * updateLiveStream, insertTag and updateMoreStreamTag change the selected column's model and draw
 * only the new tags through InfomationStream. Follow, order, vote and "more" requests run on
 * background threads that get the activity or its handler, and processOperation applies follow,
 * order and favourite outcomes to the page of the column they target. Column status everywhere is
 * computed against columns.timeStamp as the current time.
 */
package com.ralrebex.qgs.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.activity.BaseActivity;
import com.ralrebex.qgs.activity.ColumnInfoActivity;
import com.ralrebex.qgs.activity.CommentActivity;
import com.ralrebex.qgs.activity.MainActivity;
import com.ralrebex.qgs.activity.PeriodVideosActivity;
import com.ralrebex.qgs.activity.VideoViewActivity;
import com.ralrebex.qgs.activity.WebViewActivity;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.Comment;
import com.ralrebex.qgs.model.Comments;
import com.ralrebex.qgs.model.GroupColumnInfoTag;
import com.ralrebex.qgs.model.GroupColumnInfoTagIntent;
import com.ralrebex.qgs.model.InteractiveEntry;
import com.ralrebex.qgs.model.PlayData;
import com.ralrebex.qgs.model.TVColumn;
import com.ralrebex.qgs.model.TVColumnInfoItems;
import com.ralrebex.qgs.model.TVColumnInfoTag;
import com.ralrebex.qgs.model.TVColumns;
import com.ralrebex.qgs.model.Vote;
import com.ralrebex.qgs.model.VoteOption;
import com.ralrebex.qgs.model.Votes;
import com.ralrebex.qgs.runnable.ChangeUserAttentionRunnable;
import com.ralrebex.qgs.runnable.ChangeUserOrderRunnable;
import com.ralrebex.qgs.runnable.TagLiveStreamMoreRunnable;
import com.ralrebex.qgs.runnable.VoteRunnable;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.ContextUtil;
import com.ralrebex.qgs.util.DateUtil;
import com.ralrebex.qgs.util.Dates;
import com.ralrebex.qgs.util.ImageUtil;
import com.ralrebex.qgs.util.LogRecord;
import com.ralrebex.qgs.util.StringUtil;
import com.ralrebex.qgs.widget.DownAnimationLinearLayout;
import com.ralrebex.qgs.widget.InfomationStream;
import com.ralrebex.qgs.widget.RalrebexToast;
import com.ralrebex.qgs.widget.ShareDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Pages are addressed by one index into both viewList and columns.columns, so most methods assume
 * the two lists line up. Index 0 may hold a single non-recommend column placed ahead of the
 * recommend columns.
 */
public class MainAdapter extends PagedAdapter{

	/**
	 * A column with at least this many tags gets a "more" footer. A "more" batch smaller than this
	 * is treated as the last one, and the footer is hidden.
	 */
	private static final int MAX_NUM_ADDING_LIST = 50;
	private static final String TAG = "MainAdapter";

	private MainActivity activity;
	private TVColumns columns;
	/**
	 * Holds one inflated page per column, created once and reused across updates. getView returns
	 * these directly instead of recycling convertView.
	 */
	private List<View> viewList = new ArrayList<View>();
	private RalrebexToast toast;
	/**
	 * The follow and order threads are kept so that a tap made while a request of the same kind is
	 * still alive is ignored. The loading checker is the timeout watcher started by
	 * startLoadingChecker.
	 */
	private Thread attentionThread, orderThread,loadingCheckerThread;
	/**
	 * Indexed by the TYPE_ADD or TYPE_DEL tag stored on the order and follow views. A tag of 1
	 * sends "del", and a tag of 0 sends "add".
	 */
	private String[] cmdArray = {"add", "del"};
	/**
	 * Operation kinds accepted by processOperation to pick which header control or favourite icon
	 * to update.
	 */
	public static final int TYPE_FOLLOW = 1001;
	public static final int TYPE_ORDER = 1002;
	public static final int TYPE_FAV = 1003;
	private ShareDialog mDialog;
	/**
	 * Index of the page the user is on. It is read through getPageSelected, which clamps negative
	 * values to 0.
	 */
	private int pageSelected;
	/**
	 * Waiting and error overlays currently shown on page 0. They are kept so later calls can hide
	 * them without looking them up again.
	 */
	private View viewPageWaiting;
	private View viewPageErrorInfo;
	/**
	 * These must stay 0 and 1 because they index cmdArray directly.
	 */
	private static final int TYPE_ADD = 0;
	private static final int TYPE_DEL = 1;
    private InfomationStream mInfomationStream;

	public MainAdapter(MainActivity activity,TVColumns columns) {
		this.activity = activity;
		this.toast = new RalrebexToast(activity);
		this.columns = columns;
        // The info-stream drawer gets the activity's handler, so cards it draws can report back
        // through the same handler as the rest of the screen.
        mInfomationStream = new InfomationStream(activity, activity.handler);
	}
	
	/**
	 * Replaces the recommend columns and reuses existing page views where it can. It returns the
	 * page to select: -1 when recommends is null, 1 when a non-recommend column was kept at index
	 * 0, otherwise 0.
	 */
	public int update(TVColumns recommends){
		int uPageSelected = 0;
		if(null == recommends) {
			uPageSelected = -1;
		}else{
			String timeStamp = recommends.timeStamp;
			// The shared timestamp is only replaced by a non-empty value, so an update without one
			// keeps computing status against the previous time.
			if(null != timeStamp && !"".equals(timeStamp)) {
				columns.timeStamp = timeStamp;
			}
			boolean hasSpecific = false;
			int oldSize = viewList.size();
			// A non-recommend column already at index 0 survives the refresh, with the new
			// recommend columns appended after it. Otherwise the whole list is replaced.
			if(oldSize > 0){
				Console.d(TAG,"viewList size " + viewList.size() + ", columns.columns size " + columns.columns.size());
				TVColumn column = columns.columns.get(0);
				if(!column.isRecommend){
					hasSpecific = true;
					columns.columns.clear();
					columns.columns.add(column);
					columns.columns.addAll(recommends.columns);
					uPageSelected = 1;
				} else {
					columns.columns.clear();
					columns.columns.addAll(recommends.columns);
				}
			}else{
				Console.d(TAG,"viewList size " + viewList.size() + ", columns.columns size " + columns.columns.size());
				columns.columns.clear();
				columns.columns.addAll(recommends.columns);
			}
			
			// pageNum counts only the incoming recommend columns. The branches below grow, keep or
			// shrink viewList to match while reusing as many existing views as possible.
			int pageNum = recommends.columns.size();
			// With a kept specific page, recommend i-1 maps to view i. For example, oldSize 4
			// (specific page plus 3) and pageNum 5 reuses views 1 to 3 for recommends 0 to 2, then
			// inflates views for recommends 3 and 4, giving 6 pages.
			if(hasSpecific){
				if(pageNum > oldSize - 1){
					int i;
					for( i = 1; i < oldSize; i++){
						View view = viewList.get(i);
		    			updatePage(recommends.columns.get(i - 1),view);
					}
					for(; i < pageNum + 1; i++){
        				viewList.add(updatePage(recommends.columns.get(i - 1),null));
					}
				} else if(pageNum == oldSize - 1){
					int i;
					for( i = 1; i < pageNum + 1; i++){
						View view = viewList.get(i);
		    			updatePage(recommends.columns.get(i - 1),view);
					}
				} else {
					// Fewer recommends than before: with oldSize 5 and pageNum 2, views 1 and 2
					// are refilled, then the loop runs for i = 3 and 4 and drops two views from
					// the end, leaving 3.
					int i;
					for( i = 1; i < pageNum + 1; i++){
						View view = viewList.get(i);
		    			updatePage(recommends.columns.get(i - 1),view);
					}
					for(; i < oldSize ; i++){
        				viewList.remove(viewList.size() - 1);
					}
				}
			} else {
				// Without a specific page, recommend i maps straight to view i. When viewList
				// starts empty, every page is inflated by the second loop.
				if(pageNum > oldSize){
					int i;
					for( i = 0; i < oldSize; i++){
						View view = viewList.get(i);
		    			updatePage(recommends.columns.get(i),view);
					}
					for(; i < pageNum; i++){
        				viewList.add(updatePage(recommends.columns.get(i),null));
					}
				}else if(pageNum == oldSize){
					int i;
					for( i = 0; i < pageNum; i++){
						View view = viewList.get(i);
		    			updatePage(recommends.columns.get(i),view);
					}
				}else{
					int i;
					for( i = 0; i < pageNum; i++){
						View view = viewList.get(i);
		    			updatePage(recommends.columns.get(i),view);
					}
					for(; i < oldSize; i++){
        				viewList.remove(viewList.size() - 1);
					}
				}
			}
			Console.d(TAG,"viewList size " + viewList.size());
			// The container must be told, because the page count may have changed.
			notifyDataSetChanged();
		}
		return uPageSelected;
	}
	
	/**
	 * Copies favourite flags from a returned group onto the group with the same coverId in the
	 * selected column. Items are matched by position, so the stored group must have at least as
	 * many items as the returned one.
	 */
	public void updateGroupGoods(GroupColumnInfoTagIntent groupIntent){
		if(null != groupIntent.coverId){
			int seletedPage = getPageSelected();
			TVColumn column = columns.columns.get(seletedPage);
			int size = column.groups.size();
			for(int i=0; i<size; i++){
				GroupColumnInfoTag group = column.groups.get(i);
				Console.d(TAG,"old infoItem id " + group.coverId);
				if(null != groupIntent && groupIntent.coverId.equals(group.coverId)){
					TVColumnInfoTag newItem = groupIntent.items.get(0);
					TVColumnInfoTag oldItem = group.items.get(0);
					// The page icons are only redrawn when the first item's favourite flag
					// actually changed, since XOR is true only when the two flags differ.
					if(oldItem.isFav ^ newItem.isFav){
						updateLiveStreamFavouriteState(seletedPage, newItem);
					}
					int newInfoSize = groupIntent.items.size();
					for(int j=0; j<newInfoSize; j++){
						Console.d(TAG,"修改 infoItem " + group.items.get(j));
						group.items.get(j).isFav = groupIntent.items.get(j).isFav;
					}
					// Only the first group with a matching coverId is updated.
					return;
				}
			}
		}
	}
	
	/**
	 * Walks every card in both stream columns of one page. A card is either a live-image card or a
	 * group-goods card, told apart by which root id it contains. Cards with neither are skipped.
	 * The card whose tagged item id matches takes the new flag, and every tagged card's icon is
	 * then redrawn from its own flag.
	 */
	public void updateLiveStreamFavouriteState(int index, TVColumnInfoTag item){
		// An out-of-range page index is ignored.
		if(index >= 0 && index < viewList.size()){
			Console.d(TAG,"item id " + item.id);
			View view = viewList.get(index);
			DownAnimationLinearLayout linearLayoutLeft = (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_left);
			int leftSize = linearLayoutLeft.getChildCount();
			for(int i=0; i<leftSize; i++){
				View parent = linearLayoutLeft.getChildAt(i);
				RelativeLayout root = (RelativeLayout) parent.findViewById(R.id.relativelayout_column_live_image_main);
				// No live-image root means this card may be a group-goods card, which keeps its
				// favourite icon under a different id.
				if(null == root){
					root = (RelativeLayout) parent.findViewById(R.id.relativelayout_group_goods_main);
					if(null != root){
						ImageView imageView = (ImageView) root.findViewById(R.id.imageview_group_goods_favorite);
							TVColumnInfoTag infoItem = (TVColumnInfoTag) imageView.getTag();
							if(null != infoItem){
								Console.d(TAG,"<<< infoItem.id L >>> "+ infoItem.id);
								if(item.id.equals(infoItem.id)) {
									infoItem.isFav = item.isFav;
								}
								if(infoItem.isFav){
									imageView.setImageResource(R.drawable.bt_column_fav_yes);
								}else{
									imageView.setImageResource(R.drawable.bt_column_fav_no);
								}
							}
							
					}
					
				} else {
					ImageView imageView = (ImageView) root.findViewById(R.id.imageview_column_live_image_favorite);
					TVColumnInfoTag infoItem = (TVColumnInfoTag) imageView.getTag();
					if(null != infoItem){
						Console.d(TAG,"<<< infoItem.id L >>> "+ infoItem.id);
						if(item.id.equals(infoItem.id)) {
							infoItem.isFav = item.isFav;
						}
						if(infoItem.isFav){
							imageView.setImageResource(R.drawable.bt_column_fav_yes);
						}else{
							imageView.setImageResource(R.drawable.bt_column_fav_no);
						}
					}
				}
			}
			// The right column repeats the left-column logic card by card.
			DownAnimationLinearLayout linearLayoutRight = (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_right);
			int rightSize = linearLayoutRight.getChildCount();
			for(int i=0; i<rightSize; i++){
				View parent = linearLayoutRight.getChildAt(i);
				RelativeLayout root = (RelativeLayout) parent.findViewById(R.id.relativelayout_column_live_image_main);
				if(null == root){
					root = (RelativeLayout) parent.findViewById(R.id.relativelayout_group_goods_main);
					if(null != root){
						ImageView imageView = (ImageView) root.findViewById(R.id.imageview_group_goods_favorite);
							TVColumnInfoTag infoItem = (TVColumnInfoTag) imageView.getTag();
							if(null != infoItem){
								Console.d(TAG,"<<< infoItem.id R >>> "+ infoItem.id);
								if(item.id.equals(infoItem.id)) {
									infoItem.isFav = item.isFav;
								}
								if(infoItem.isFav){
									imageView.setImageResource(R.drawable.bt_column_fav_yes);
								}else{
									imageView.setImageResource(R.drawable.bt_column_fav_no);
								}
							}
							
					}
				} else {
					ImageView imageView = (ImageView) root.findViewById(R.id.imageview_column_live_image_favorite);
					TVColumnInfoTag infoItem = (TVColumnInfoTag) imageView.getTag();
					if(null != infoItem){
						Console.d(TAG,"<<< infoItem.id R >>> "+ infoItem.id);
						if(item.id.equals(infoItem.id)) {
							infoItem.isFav = item.isFav;
						}
						if(infoItem.isFav){
							imageView.setImageResource(R.drawable.bt_column_fav_yes);
						}else{
							imageView.setImageResource(R.drawable.bt_column_fav_no);
						}
					}
				}
			}
			
		}
	}
	
	/**
	 * Clears favourites for a comma-separated list of goodGiftIds on every page, for example
	 * "12,34" giving ids 12 and 34. Unlike the single-item variant, only the cards that were
	 * cleared get their icon changed.
	 */
	public void updateLiveStreamFavouriteState(String deletedIds){
		Console.d(TAG, "deletedIds " + deletedIds);
		String[] ids = deletedIds.split(",");
		int viewSize = viewList.size();
		for(int m=0; m<viewSize; m++){
			View view = viewList.get(m);
			DownAnimationLinearLayout linearLayoutLeft = (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_left);
			int leftSize = linearLayoutLeft.getChildCount();
			for(int i=0; i<leftSize; i++){
				View parent = linearLayoutLeft.getChildAt(i);
				RelativeLayout root = (RelativeLayout) parent.findViewById(R.id.relativelayout_column_live_image_main);
				if(null == root){
					root = (RelativeLayout) parent.findViewById(R.id.relativelayout_group_goods_main);
					if(null != root){
						ImageView imageView = (ImageView) root.findViewById(R.id.imageview_group_goods_favorite);
							TVColumnInfoTag infoItem = (TVColumnInfoTag) imageView.getTag();
							if(null != infoItem){
								boolean isDeleted = false;
								for(String id : ids){
									if(id.equals(infoItem.goodGiftId)) {
										isDeleted = true;
										infoItem.isFav = false;
										break;
									}
								}
								// Cards that were not in the deleted list keep whatever icon they
								// already had.
								if(isDeleted)imageView.setImageResource(R.drawable.bt_column_fav_no);
							}
							
					}
					
				} else {
					ImageView imageView = (ImageView) root.findViewById(R.id.imageview_column_live_image_favorite);
					TVColumnInfoTag infoItem = (TVColumnInfoTag) imageView.getTag();
					if(null != infoItem){
						boolean isDeleted = false;
						for(String id : ids){
							if(id.equals(infoItem.goodGiftId)) {
								isDeleted = true;
								infoItem.isFav = false;
								break;
							}
						}
						if(isDeleted) imageView.setImageResource(R.drawable.bt_column_fav_no);
					}
				}
			}
			DownAnimationLinearLayout linearLayoutRight = (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_right);
			int rightSize = linearLayoutRight.getChildCount();
			for(int i=0; i<rightSize; i++){
				View parent = linearLayoutRight.getChildAt(i);
				RelativeLayout root = (RelativeLayout) parent.findViewById(R.id.relativelayout_column_live_image_main);
				if(null == root){
					root = (RelativeLayout) parent.findViewById(R.id.relativelayout_group_goods_main);
					if(null != root){
						ImageView imageView = (ImageView) root.findViewById(R.id.imageview_group_goods_favorite);
							TVColumnInfoTag infoItem = (TVColumnInfoTag) imageView.getTag();
							if(null != infoItem){
								boolean isDeleted = false;
								for(String id : ids){
									if(id.equals(infoItem.goodGiftId)) {
										isDeleted = true;
										infoItem.isFav = false;
										break;
									}
								}
								if(isDeleted) imageView.setImageResource(R.drawable.bt_column_fav_no);
							}
							
					}
				} else {
					ImageView imageView = (ImageView) root.findViewById(R.id.imageview_column_live_image_favorite);
					TVColumnInfoTag infoItem = (TVColumnInfoTag) imageView.getTag();
					if(null != infoItem){
						boolean isDeleted = false;
						for(String id : ids){
							if(id.equals(infoItem.goodGiftId)) {
								isDeleted = true;
								infoItem.isFav = false;
								break;
							}
						}
						if(isDeleted) imageView.setImageResource(R.drawable.bt_column_fav_no);
					}
				}
			}
			
			// The model is cleared too, so a later updatePage redraws these items as not
			// favourite. Page index m is used as the column index, so this relies on viewList and
			// columns.columns lining up.
			TVColumn column = columns.columns.get(m);
			int size = column.groups.size();
			for(int n=0; n<size; n++){
				GroupColumnInfoTag gg = column.groups.get(n);
				int infosSize = gg.items.size();
				for(int s=0; s<infosSize; s++){
					for(String id : ids){
						TVColumnInfoTag info = gg.items.get(s);
						if(id.equals(info.goodGiftId)) {
							info.isFav = false;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Swaps the column at index 0 for a new one and refreshes page 0 in place. Both viewList and
	 * columns.columns must be non-empty before this call.
	 */
	public void update(TVColumn column){
		if(null != column){
			String timeStamp = column.timeStamp;
			if(null != timeStamp && !"".equals(timeStamp)) {
				columns.timeStamp = timeStamp;
			}
			Console.d(TAG,"viewList size " + viewList.size() + ", columns.columns size " + columns.columns.size());
			View oldView = viewList.get(0);
			columns.columns.remove(0);
			// A column with an empty name is only logged; it is still inserted and drawn.
			if(column.name == null || "".equals(column.name)) {
				Console.e(TAG,"栏目id " + column.id + ", TVid " + column.tvId + ", TV名称 " + column.tvName);
			}
			columns.columns.add(0,column);
			updatePage(column,oldView);
			notifyDataSetChanged();
		}
		
	}
	
    /**
     * Refreshes the selected page with newly arrived tags and votes. A column with an empty id is
     * skipped. Status bubbles and progress are recomputed against the possibly updated timestamp,
     * and the introduction is hidden once the column has started.
     */
    public void updateLiveStream(TVColumnInfoItems infoItems, Votes votes) {
    	if(null != infoItems){
    		TVColumn column = columns.columns.get(getPageSelected());
    		if(column.id == null || "".equals(column.id)){
    			return;
    		}
    		String timeStamp = infoItems.timeStamp;
    		if(null != timeStamp && !"".equals(timeStamp)) {
				columns.timeStamp = timeStamp;
			}
			View view = (View)getItem(getPageSelected());
			ProgressBar progressBarColumnLive = (ProgressBar) view.findViewById(R.id.progressbar_column_header);
			TextView textviewBubbleUnstart = (TextView) view.findViewById(R.id.textview_column_header_bubble_unstart);
			TextView textviewBubbleFinish = (TextView) view.findViewById(R.id.textview_column_header_bubble_finish);
			// DateUtil status values follow the same 0, 1, 2 scheme that getColumnStatus uses
			// below.
			int statusColumn = DateUtil.getColumnStatus(column.begin, column.end, columns.timeStamp);
			if(statusColumn == 0){//未开始
				textviewBubbleUnstart.setVisibility(View.VISIBLE);
				textviewBubbleFinish.setVisibility(View.GONE);
			}else if(statusColumn == 2){//已结束
				textviewBubbleUnstart.setVisibility(View.GONE);
				textviewBubbleFinish.setVisibility(View.VISIBLE);
			}else if(statusColumn == 1){//直播中
				textviewBubbleUnstart.setVisibility(View.GONE);
				textviewBubbleFinish.setVisibility(View.GONE);
			}
			int progress = DateUtil.getColumnProgress(column.begin, column.end, columns.timeStamp);
			progressBarColumnLive.setProgress(progress);
			LinearLayout linearLayoutcommentIntroduction = (LinearLayout) view.findViewById(R.id.linearlayout_column_header_introduction);
			if(statusColumn != 0){
				linearLayoutcommentIntroduction.setVisibility(View.GONE);
			}
			
			// The votes are stored on the column, so a later updatePage or processVote on this
			// column sees the same vote.
			column.votes = votes;
			processVote(view, votes);
			
			ListView listviewComment = (ListView) view.findViewById(R.id.listview_column);
			
			// Arriving tags take the list's place instead of comments, so the comment adapter is
			// emptied and the divider removed before the tag area is shown.
			if(null != infoItems.tags && infoItems.tags.infoList.size() > 0){
			    Console.d(TAG, "新添加TAG " + infoItems.tags.infoList.size());
			    listviewComment.setDivider(null);
				HeaderViewListAdapter adapter = (HeaderViewListAdapter) listviewComment.getAdapter();
				if (null != adapter) {
					CommentAdapter commentAdapter = (CommentAdapter) adapter.getWrappedAdapter();
					if (null != commentAdapter) {
						commentAdapter.clear();
					}
				}
			    LinearLayout linearLayoutTag = (LinearLayout) view.findViewById(R.id.linearlayout_comlumn_tag);
			    linearLayoutTag.setVisibility(View.VISIBLE);
			    // New tags are prepended to the model so that it stays newest-first, matching the
			    // cards drawn at the top of the stream.
			    column.infoItems.tags.infoList.addAll(0, infoItems.tags.infoList);
			    DownAnimationLinearLayout linearLayoutLeft = (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_left);
			    DownAnimationLinearLayout linearLayoutRight = (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_right);
			    mInfomationStream.drawInfoStreamMain(column, infoItems.tags.infoList, 0, linearLayoutLeft, linearLayoutRight, true,columns.timeStamp);
			}
			TextView tv = (TextView) view.findViewById(R.id.textview_column_no_data);
			// The "no data" label only shows when the stored tags, the stored comments and the
			// incoming batch are all empty.
			if(column.infoItems.tags.infoList.size() == 0 && column.comments.commentList.size() ==0 && infoItems.tags.infoList.size() == 0){
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.GONE);
			}
		}
	}

	
	/**
	 * Inserts one tag at the top of the selected page's stream and model. It is ignored for a
	 * column with an empty id. The same comment-to-tag switch as in updateLiveStream is applied
	 * first.
	 */
	public void insertTag(TVColumnInfoTag tag){
		if(null != tag){
    		TVColumn column = columns.columns.get(getPageSelected());
    		if(column.id == null || "".equals(column.id)){
    			return;
    		}
	    	View view = (View)getItem(getPageSelected());
	    	ListView listviewComment = (ListView) view.findViewById(R.id.listview_column);
	    	listviewComment.setDivider(null);
    		HeaderViewListAdapter adapter = (HeaderViewListAdapter) listviewComment.getAdapter();
    		if (null != adapter) {
    			CommentAdapter commentAdapter = (CommentAdapter) adapter.getWrappedAdapter();
				if (null != commentAdapter) {
					commentAdapter.clear();
				}
			}
    		LinearLayout linearLayoutTag = (LinearLayout) view.findViewById(R.id.linearlayout_comlumn_tag);
			linearLayoutTag.setVisibility(View.VISIBLE);
			// The new tag takes the playTime of the current newest tag, when there is one.
			if(column.infoItems.tags.infoList.size() > 0){
				tag.playTime = column.infoItems.tags.infoList.get(0).playTime;
			}
    		column.infoItems.tags.infoList.add(0,tag);
    		ArrayList<TVColumnInfoTag> tags = new ArrayList<TVColumnInfoTag>();
    		tags.add(tag);
    		DownAnimationLinearLayout linearLayoutLeft = (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_left);
    	    DownAnimationLinearLayout linearLayoutRight = (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_right);
    	    mInfomationStream.drawInfoStreamMain(column, tags, 0, linearLayoutLeft, linearLayoutRight,true,columns.timeStamp);
    	    TextView tv = (TextView) view.findViewById(R.id.textview_column_no_data);
    	    tv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills a page for a column and returns it, inflating a fresh page with header and footer when
	 * view is null. On a reused page, the existing header and footer are found by id, and they are
	 * only added if the list has none.
	 */
	private View updatePage(TVColumn column,View view){
		View header;
		View footer;
		ListView listViewColumn;
		if(null == view){
			view = LayoutInflater.from(activity).inflate(R.layout.column, null);
			header = LayoutInflater.from(activity).inflate(R.layout.column_header, null);
			footer = LayoutInflater.from(activity).inflate(R.layout.column_footer, null);
			listViewColumn = (ListView) view.findViewById(R.id.listview_column);
			listViewColumn.addHeaderView(header);
			listViewColumn.setHeaderDividersEnabled(false);
			listViewColumn.addFooterView(footer);
		}else{
			listViewColumn = ((ListView) view.findViewById(R.id.listview_column));
			if(listViewColumn.getHeaderViewsCount() == 0){
				header = LayoutInflater.from(activity).inflate(R.layout.column_header, null);
				listViewColumn.addHeaderView(header);
			}else{
				header = (View)listViewColumn.findViewById(R.id.relativelayout_column_header);
			}
			if(listViewColumn.getFooterViewsCount() == 0){
				footer = LayoutInflater.from(activity).inflate(R.layout.column_footer, null);
				listViewColumn.addFooterView(footer);
			}else{
				footer = (View)listViewColumn.findViewById(R.id.relativelayout_column_footer);
			}
		}
		
		
		//ListView comment list 滑动监听屏幕是否需要显示订单
		listViewColumn.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Touch-scroll and idle both re-check whether the order reminder should show for
				// the current page, without forcing it hidden first.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					showOrderView(pageSelected, false);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
				
		//互动入口按钮
		ImageView interactiveEntry = (ImageView) view.findViewById(R.id.imageview_column_interactive);
		// The interactive entry is reset to hidden on every fill. Its InteractiveEntry tag is
		// reused when present, and its resourceId is reset to 0.
		interactiveEntry.setImageResource(R.drawable.unstart);
		interactiveEntry.setVisibility(View.INVISIBLE);
		LinearLayout ballBackgrounLayout = (LinearLayout) view.findViewById(R.id.ll_interactive_ball_and_message);
		ballBackgrounLayout.setVisibility(View.GONE);
		InteractiveEntry entry = (InteractiveEntry) interactiveEntry.getTag();
		if(null == entry){
			entry = new InteractiveEntry();
		}
		entry.resourceId = 0;
		interactiveEntry.setTag(entry);
		// The play button is only made visible and wired when a video URL is present. Otherwise
		// its visibility is left as it was, and clearPage is what hides it.
		if(null!=column.video_url && !"".equals(column.video_url)){
			final String videoUrl = column.video_url;
			final String videoCopyRight = column.video_copy_right;
			ImageView imageViewPlay = (ImageView)header.findViewById(R.id.imageview_column_header_poster_play);
			imageViewPlay.setVisibility(View.VISIBLE);
			imageViewPlay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,VideoViewActivity.class);
					intent.putExtra("intent_name_url_video", videoUrl);
					intent.putExtra("intent_name_copyright_video", videoCopyRight);
					activity.startActivity(intent);
				}
			});
		}
		
		
		RelativeLayout relativeLayoutToolbar = (RelativeLayout) header.findViewById(R.id.relativelayout_comlumn_tool_bar);
		relativeLayoutToolbar.setVisibility(View.VISIBLE);
		ImageButton imageViewComment = (ImageButton) header.findViewById(R.id.imagebutton_column_header_comment);
		ImageView imageViewPost = (ImageView) header.findViewById(R.id.imageview_column_header_poster);
		ImageButton imageViewInfo = (ImageButton) header.findViewById(R.id.imagebutton_column_header_info);
		ImageView imageViewOrder = (ImageView) header.findViewById(R.id.imageview_column_header_not_timer);
		// The order button only appears for columns that have not started. Its tag is TYPE_DEL
		// when the column is already ordered, so a tap sends "del".
		int nStatus = DateUtil.getColumnStatus(column.begin, column.end, columns.timeStamp);
		if(nStatus == 0){
			if(column.isOrder){
				imageViewOrder.setImageResource(R.drawable.bt_timer_selected);
				imageViewOrder.setTag(TYPE_DEL);
			}else{
				imageViewOrder.setImageResource(R.drawable.bt_timer_unselected);
				imageViewOrder.setTag(TYPE_ADD);
			}
			imageViewOrder.setVisibility(View.VISIBLE);
		}else{
			imageViewOrder.setTag(TYPE_ADD);
			imageViewOrder.setVisibility(View.GONE);
		}
		
		TextView textViewAttention = (TextView) header.findViewById(R.id.textview_column_header_follow);
		// The follow control is only visible for attentionable columns. Its tag decides whether a
		// tap sends "add" or "del".
		if(column.attentionable){
			if (column.isAttention) {
				textViewAttention.setText(activity.getResources().getString(R.string.cancel_attention));
				textViewAttention.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				textViewAttention.setTag(TYPE_DEL);
			} else {
				textViewAttention.setText(activity.getResources().getString(R.string.attention));
				textViewAttention.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_follow, 0, 0, 0);
				textViewAttention.setTag(TYPE_ADD);
			}
			textViewAttention.setVisibility(View.VISIBLE);
		}else{
			textViewAttention.setText(activity.getResources().getString(R.string.attention));
			textViewAttention.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_follow, 0, 0, 0);
			textViewAttention.setVisibility(View.GONE);
			textViewAttention.setTag(TYPE_ADD);
		}
		ImageButton imageViewShare = (ImageButton) header.findViewById(R.id.imagebutton_column_header_share);
		ProgressBar progressBarColumnLive = (ProgressBar) header.findViewById(R.id.progressbar_column_header);
		TextView textviewBubbleUnstart = (TextView) header.findViewById(R.id.textview_column_header_bubble_unstart);
		TextView textviewBubbleFinish = (TextView) header.findViewById(R.id.textview_column_header_bubble_finish);
		
		LinearLayout linearLayoutPlayData = (LinearLayout) header.findViewById(R.id.linearlayout_column_header_play_data);
		linearLayoutPlayData.setVisibility(View.GONE);
		
		// The footer stream is emptied and hidden before redrawing, so cards from the column this
		// view showed before do not remain.
		LinearLayout linearlayoutTag = (LinearLayout) footer.findViewById(R.id.linearlayout_comlumn_tag);
		linearlayoutTag.setVisibility(View.GONE);
		DownAnimationLinearLayout linearLayoutLeft = (DownAnimationLinearLayout) footer.findViewById(R.id.relativelayout_comlumn_left);
		linearLayoutLeft.removeAllViews();
		DownAnimationLinearLayout linearLayoutRight = (DownAnimationLinearLayout) footer.findViewById(R.id.relativelayout_comlumn_right);
		linearLayoutRight.removeAllViews();
		ListView listviewComment = (ListView) view.findViewById(R.id.listview_column);
		// Each toolbar control gets its own listener bound to this column, and the listener picks
		// the action by the clicked view's id.
		imageViewComment.setOnClickListener(new RecommentOnClickListener(column));
		imageViewShare.setOnClickListener(new RecommentOnClickListener(column));
		imageViewInfo.setOnClickListener(new RecommentOnClickListener(column));
		imageViewOrder.setOnClickListener(new RecommentOnClickListener(column));
		textViewAttention.setOnClickListener(new RecommentOnClickListener(column));
		
		Console.print("screenw:"+activity.getWindowManager().getDefaultDisplay().getWidth());
		ContextUtil.addBackForImageView(imageViewPost, Color.BLACK, R.drawable.bg_system_message_icon);
		// The poster is requested at the full screen width and the poster height dimension.
		ImageUtil.getInstance().setImage(activity, 
				activity.handler, 
				imageViewPost, 
				column.imageUrl, 
				activity.getWindowManager().getDefaultDisplay().getWidth(),
				activity.getResources().getDimensionPixelSize(R.dimen.column_poster_height));
		int statusColumn = DateUtil.getColumnStatus(column.begin, column.end, columns.timeStamp);
		if(statusColumn == 0){//未开始
			textviewBubbleUnstart.setVisibility(View.VISIBLE);
			textviewBubbleFinish.setVisibility(View.GONE);
		}else if(statusColumn == 2){//已结束
			textviewBubbleUnstart.setVisibility(View.GONE);
			textviewBubbleFinish.setVisibility(View.VISIBLE);
		}else if(statusColumn == 1){//直播中
			textviewBubbleUnstart.setVisibility(View.GONE);
			textviewBubbleFinish.setVisibility(View.GONE);
		}
		int progress = DateUtil.getColumnProgress(column.begin, column.end, columns.timeStamp);
		
		progressBarColumnLive.setProgress(progress);
		LinearLayout linearLayoutcommentIntroduction = (LinearLayout) header.findViewById(R.id.linearlayout_column_header_introduction);
				
		// The tag is a once-only marker: on later fills of the same header, the introduction block
		// is not rebuilt.
		if(linearLayoutcommentIntroduction.getTag() == null){
			linearLayoutcommentIntroduction.setTag(new Object());
			linearLayoutcommentIntroduction.setVisibility(View.GONE);
			TextView textviewIntroductionFold = (TextView) header.findViewById(R.id.textview_column_header_introduction_fold);
			TextView textviewIntroductionUnfold = (TextView) header.findViewById(R.id.textview_column_header_introduction_unfold);
			ImageView imageViewIntroductionLine = (ImageView) header.findViewById(R.id.imageview_seperator_line_for_introduction);
			ImageView imageViewPlayDataLine = (ImageView) header.findViewById(R.id.imageview_seperator_line_for_play_data);
			textviewIntroductionUnfold.setVisibility(View.GONE);
			textviewIntroductionFold.setVisibility(View.GONE);
			imageViewIntroductionLine.setVisibility(View.GONE);
			Console.print("statusColumn:"+statusColumn);
			Console.print("predata:"+column.preData);
			if(statusColumn == 0){//未开始
				textviewIntroductionUnfold.setVisibility(View.GONE);
				if(null == column.preData || column.preData.length()==0){
					Console.print("predata is null");
					textviewIntroductionFold.setVisibility(View.GONE);
				}else{
					imageViewPlayDataLine.setVisibility(View.VISIBLE);
					Console.print("predata:"+column.preData);
					boolean needIcon = false;
					// The expand separator is only needed when the preview text wraps to more than
					// 2 lines at screen width minus the text view's side paddings.
					if(2 < ContextUtil.getTextLineNum(column.preData, ContextUtil.getDisplayWidth(activity)-textviewIntroductionFold.getPaddingLeft()-textviewIntroductionFold.getPaddingRight(), textviewIntroductionFold)){
						needIcon = true;
						imageViewIntroductionLine.setVisibility(View.VISIBLE);
					}
					
					linearLayoutcommentIntroduction.setVisibility(View.VISIBLE);
					textviewIntroductionFold.setVisibility(View.VISIBLE);
					textviewIntroductionFold.setText(column.preData);
					textviewIntroductionUnfold.setText(column.preData);
					
					// The folded and unfolded texts each hide themselves and show the other when
					// tapped.
					textviewIntroductionFold.setOnClickListener(new TextViewIntroductionOnClickListener(textviewIntroductionUnfold, imageViewIntroductionLine, needIcon,column));
					textviewIntroductionUnfold.setOnClickListener(new TextViewIntroductionOnClickListener(textviewIntroductionFold, imageViewIntroductionLine, needIcon,column));
				}
				
			}else if(statusColumn != 0){
				linearLayoutcommentIntroduction.setVisibility(View.GONE);
			}
		}
		// Play-data buttons are only laid out when the column has any; otherwise the row stays
		// hidden from above.
		if(column.playDataList.size() > 0){
			linearLayoutPlayData.setVisibility(View.VISIBLE);
			initPlayData(linearLayoutPlayData,column);
		}
		
		processVote(header, column.votes);
		
		TextView tv = (TextView) header.findViewById(R.id.textview_column_no_data);
		
		
		// A page with tags or comments hides the "no data" label. Tags take priority over comments
		// when both exist.
		if((null != column.infoItems && column.infoItems.tags.infoList.size() != 0)||(null!=column.comments && column.comments.commentList.size() != 0)){
				tv.setVisibility(View.GONE);
				if(null == column.comments){
					column.comments = new Comments();
				}
				// The tags are drawn in the footer, but the ListView still needs an adapter for
				// the header and footer to show. A one-row blank CommentAdapter is set if none
				// exists, and the existing one is emptied otherwise.
				if(column.infoItems.tags.infoList.size() > 0){
					HeaderViewListAdapter adapter = (HeaderViewListAdapter) listviewComment.getAdapter();
					listviewComment.setDivider(null);
					if (null != adapter) {
						CommentAdapter commentAdapter = (CommentAdapter) adapter.getWrappedAdapter();
						if (null != commentAdapter) {
							commentAdapter.clear();
						}else{
								Comments comments = new Comments();
								comments.commentList.add(new Comment());
								CommentAdapter ca = new CommentAdapter(activity, comments);
								listviewComment.setAdapter(ca);
						}
					}else{
							Comments comments = new Comments();
							comments.commentList.add(new Comment());
							CommentAdapter ca = new CommentAdapter(activity, comments);
							listviewComment.setAdapter(ca);
					}
					linearlayoutTag.setVisibility(View.VISIBLE);
					mInfomationStream.drawInfoStreamMain(column, column.infoItems.tags.infoList, 0, linearLayoutLeft, linearLayoutRight, false,columns.timeStamp);
				}else{
					// Keeps at most the first 30 comments by removing from the end. For example,
					// 45 comments are cut to 30.
					for(int i=column.comments.commentList.size()-1;i>=30;i--){
						column.comments.commentList.remove(i);
					}
					// An empty list gets one blank comment so the adapter always has a row.
					if(column.comments.commentList.size() == 0){
						column.comments.commentList.add(new Comment());
					}
					CommentAdapter commentAdapter = new CommentAdapter(activity, column.comments);
					listviewComment.setDivider(activity.getResources().getDrawable(R.drawable.bg_seperator_line));
					listviewComment.setAdapter(commentAdapter);
				}
				// Sets up the "more" footer for this column whether tags or comments are shown.
				initScrollview(column,footer);	
		}else{
			// Pages with no content still get a one-row blank adapter so the header and footer
			// render, plus the "no data" label.
			listviewComment.setDivider(null);
			Comments comments = new Comments();
			comments.commentList.add(new Comment());
			CommentAdapter commentAdapter = new CommentAdapter(activity, comments);
			listviewComment.setAdapter(commentAdapter);
			tv.setVisibility(View.VISIBLE);
		}
		return view;
	}
	
	/**
	 * Only acts when the vote panel is showing: it hides the panel, removes the option rows and
	 * blanks the title.
	 */
	private void clearVote(View root){
		LinearLayout linearLayoutVote = getVoteLinearLayout(root);
		if(linearLayoutVote.getVisibility() == View.VISIBLE){
			linearLayoutVote.setVisibility(View.GONE);
			
			LinearLayout linearLayoutOption = getVoteOptionLinearLayout(root);
			linearLayoutOption.removeAllViews();;
			linearLayoutOption.setVisibility(View.GONE);
			
			TextView textViewTitle = (TextView) root.findViewById(R.id.textView_vote_title);
			textViewTitle.setText("");
		}
	}
	
	/**
	 * Only the first vote in the list is considered. It is drawn only while columns.timeStamp is
	 * inside its time window, and cleared otherwise.
	 */
	private void processVote(View root, Votes votes){
		if(null != root){
			if(null != votes && null != votes.voteList && votes.voteList.size() > 0){
				final Vote vote = votes.voteList.get(0);
				if(isNeedToShowVote(vote, columns.timeStamp)){
					drawVote(root, vote);
				}else{
					clearVote(root);
				}
			}else{
				clearVote(root);
			}
		}
	}
	
	/**
	 * Draws the vote title and rebuilds the option rows. It keeps the current expanded or
	 * collapsed state, which is read after the panel is made visible so that it reflects only the
	 * option list's visibility. Tapping the panel toggles the options.
	 */
	private void drawVote(final View root, final Vote vote){
		if(null != root && null != vote){
			LinearLayout linearLayoutVote = getVoteLinearLayout(root);
			linearLayoutVote.setVisibility(View.VISIBLE);
			TextView textViewTitle = (TextView) root.findViewById(R.id.textView_vote_title);
			if(null != vote.title){
				textViewTitle.setText(vote.title);
			}else{
				textViewTitle.setText("");
			}
			
			drawVoteOption(root, vote);
			boolean bIsVoteOptionShow = isVoteOptionShow(root);
			drawVoteOptionIfNeedToShow(root, bIsVoteOptionShow, vote);
			
			linearLayoutVote.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean bNeedToShow = !isVoteOptionShow(root);
					drawVoteOptionIfNeedToShow(root, bNeedToShow, vote);
				}
			});
		}
	}
	
	/**
	 * Rebuilds one row per option. An option is shown as selected when its id appears in the
	 * vote's comma-separated userVoteIds.
	 */
	private void drawVoteOption(View root, final Vote vote){
		if(null !=root && null != vote && null != vote.optionList && vote.optionList.size() > 0){
			LinearLayout linearLayoutOption = getVoteOptionLinearLayout(root);
			linearLayoutOption.removeAllViews();;
			
			int idSize = 0;
			ArrayList<String> userVoteIds = StringUtil.seperateText(vote.userVoteIds, ",");
			if(null != userVoteIds){
				idSize = userVoteIds.size();
			}
			
			int size = vote.optionList.size();
			for(int i=0; i<size; i++) {
				boolean bSelected = false;
				final VoteOption option = vote.optionList.get(i);
				for(int j=0; j<idSize; j++){
					String userVoteId = userVoteIds.get(j);
					if(option != null && option.optionId != null && option.optionId.equals(userVoteId)){
						bSelected = true;
					}
				}
				View optionView = getOptionView(option, bSelected);
				linearLayoutOption.addView(optionView);
			}
		}
	}
	
	/**
	 * Builds one option row. The button's Boolean tag records whether it is selected. The bar
	 * width and the position of the percentage label are derived from the option's rate.
	 */
	private View getOptionView(final VoteOption option, boolean bSelected){
		View view = LayoutInflater.from(activity).inflate(R.layout.vote_option, null);
		Button button = (Button) view.findViewById(R.id.button_vote_option);
		button.setText(option.content);
		if(bSelected){
			button.setBackgroundResource(R.drawable.bg_vote_option_button_selected);
			button.setShadowLayer(1, 0, -1, activity.getResources().getColor(R.color.vote_button_text_shadow_selected));
		}else{
			button.setBackgroundResource(R.drawable.bg_vote_option_button_unselected);
			button.setShadowLayer(1, 0, -1, activity.getResources().getColor(R.color.vote_button_text_shadow_unselected));
		}
		
		button.setTag(bSelected);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// The vote is looked up from the currently selected page at tap time, not from the
				// row's own vote. Only unselected buttons react.
				final Vote vote = columns.columns.get(getPageSelected()).votes.voteList.get(0);
				if(null != vote && v.getTag().equals(false)){
					// While votes remain, the button is marked selected, the vote request starts
					// on its own thread, the remaining count drops by one and the success toast
					// shows at once, without waiting for the request. At 0 remaining, only the
					// limit toast shows.
					if(vote.voteLimitNum > 0){
						v.setBackgroundResource(R.drawable.bg_vote_option_button_selected);
						v.setTag(true);
						Thread voteThread = new Thread(new VoteRunnable(activity, vote.voteId, option.optionId));
						voteThread.start();
						vote.voteLimitNum--;
						toast.cancel();
						toast.showToast(activity.getResources().getString(R.string.vote_sucess));
						((Button)v).setShadowLayer(1, 0, -1, activity.getResources().getColor(R.color.vote_button_text_shadow_selected));
					}else{
						toast.cancel();
						toast.showToast(activity.getResources().getString(R.string.vote_toast));
					}
				}
			}
		});
		
		int rate = 0;
		try{
			// A missing or non-numeric rate is treated as 0.
			rate = Integer.parseInt(option.rate);
		}catch(Exception e){
			Console.printStackTrace(e);
			rate = 0;
		}
		
		int barMargin = activity.getResources().getDimensionPixelSize(R.dimen.vote_bar_margin);
		int barWholeWidth = activity.getWindowManager().getDefaultDisplay().getWidth()
			- activity.getResources().getDimensionPixelSize(R.dimen.vote_button_rl_width)
			- 2 * barMargin;
		int barHalfCircleWidth = activity.getResources().getDimensionPixelSize(R.dimen.vote_bar_half_circle_width);
		int rateWidth = activity.getResources().getDimensionPixelSize(R.dimen.vote_rate_width);
		// The rate scales only the middle of the bar between the two rounded ends, and multiplying
		// before dividing keeps integer precision. For example, whole width 600, end width 10 and
		// rate 40 give (580*40)/100+20 = 252.
		int barSelectedWidth = (barWholeWidth - 2 * barHalfCircleWidth) * rate / 100 + 2 * barHalfCircleWidth;
		// Centres the rate label over the bar's end. With margin 20, bar 252, end width 10 and
		// label width 60, left = 20+252-10-30 = 232.
		int left = barMargin + barSelectedWidth - barHalfCircleWidth - rateWidth / 2;
		
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView_vote_option_bar_selected);
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		layoutParams.width = barSelectedWidth;
		
		TextView tvRate = (TextView) view.findViewById(R.id.textView_vote_option_rate);
		tvRate.setText(String.valueOf(rate) + "%");
		
		LinearLayout llRate = (LinearLayout) view.findViewById(R.id.linearLayout_vote_option_rate);
		llRate.setPadding(left, tvRate.getPaddingTop(), tvRate.getPaddingRight(), tvRate.getPaddingBottom());
		return view;
	}
	
	/**
	 * True only when the current time is strictly between start and end, so the exact start or end
	 * second counts as outside.
	 */
	private boolean isNeedToShowVote(Vote vote, String nowTime){
		Date start = DateUtil.parse(vote.startTime, "yyyy-MM-dd HH:mm:ss");
		Date end = DateUtil.parse(vote.endTime, "yyyy-MM-dd HH:mm:ss");
		Date now =DateUtil.parse(nowTime, "yyyy-MM-dd HH:mm:ss");
		if(now.after(start) && now.before(end)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * The options count as shown only when both the vote panel and the option list are visible.
	 */
	private boolean isVoteOptionShow(View root){
		LinearLayout linearLayoutVote = getVoteLinearLayout(root);
		LinearLayout linearLayoutOption = getVoteOptionLinearLayout(root);
		if(linearLayoutVote.getVisibility() == View.VISIBLE && linearLayoutOption.getVisibility() == View.VISIBLE){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * The arrow points up when the options are expanded and down when collapsed.
	 */
	private void drawVoteOptionIfNeedToShow(View root, boolean bNeedToShow, Vote vote){
		LinearLayout linearLayoutOption = getVoteOptionLinearLayout(root);
		ImageView imageviewArrow = (ImageView) root.findViewById(R.id.imageView_vote_arrow);
		if(bNeedToShow){
			imageviewArrow.setImageResource(R.drawable.bt_vote_arrow_up);
			linearLayoutOption.setVisibility(View.VISIBLE);
		}else{
			imageviewArrow.setImageResource(R.drawable.bt_vote_arrow_down);
			linearLayoutOption.setVisibility(View.GONE);
		}
	}
	
	private LinearLayout getVoteLinearLayout(View root){
		return (LinearLayout) root.findViewById(R.id.linearLayout_column_header_vote);
	}
	
	private LinearLayout getVoteOptionLinearLayout(View root){
		return (LinearLayout) root.findViewById(R.id.linearLayout_vote_add_option);
	}
	
	/**
	 * Shows the "more" footer only when the column already holds at least MAX_NUM_ADDING_LIST
	 * tags. The listener is also stored as the footer's tag so removeScrollView and
	 * changeAddingState can tell which column a footer belongs to.
	 */
	private void initScrollview(TVColumn column,View view) {
		LinearLayout viewTagMore = (LinearLayout) view.findViewById(R.id.linearlayout_column_footer_tag_more);
		if(column.infoItems.tags.infoList.size() >= MAX_NUM_ADDING_LIST){
			viewTagMore.setVisibility(View.VISIBLE);
			View more = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
			viewTagMore.removeAllViews();
			viewTagMore.addView(more);
		}else{
			viewTagMore.setVisibility(View.GONE);
		}
		MoreViewOnClickListener listener = new MoreViewOnClickListener(column);
		viewTagMore.setOnClickListener(listener);
		viewTagMore.setTag(listener);
	}
	
	/**
	 * Hides the "more" footer of the page showing the column with this id. The selected page is
	 * checked first, then the pages in order until the first match. When the selected page's
	 * footer has no listener tag, no page is searched.
	 */
	public void removeScrollView(String id){
		LinearLayout viewTagMore = (LinearLayout) ((View)getItem(getPageSelected())).findViewById(R.id.linearlayout_column_footer_tag_more);
		MoreViewOnClickListener listener = (MoreViewOnClickListener)viewTagMore.getTag();
		if(listener != null){
			if(id.equals(listener.getID())){
				viewTagMore.setVisibility(View.GONE);
			}else{
				int size = getCount();
				for(int i=0;i<size;i++){
					LinearLayout v = (LinearLayout) ((View)getItem(i)).findViewById(R.id.linearlayout_column_footer_tag_more);
					MoreViewOnClickListener l =(MoreViewOnClickListener)v.getTag();
					if(l != null && id.equals(l.getID())){
						v.setVisibility(View.GONE);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Ends a "more" load for the column with this id: it clears the busy flag and puts back the
	 * clickable layout so another tap can request again. The lookup follows the same order as
	 * removeScrollView.
	 */
	public void changeAddingState(String id){
		LinearLayout viewTagMore = (LinearLayout) ((View)getItem(getPageSelected())).findViewById(R.id.linearlayout_column_footer_tag_more);
		MoreViewOnClickListener listener = (MoreViewOnClickListener)viewTagMore.getTag();
		if(listener != null){
			if(id.equals(listener.getID())){
				listener.bAdding = false;
				View view = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
				viewTagMore.removeAllViews();
				viewTagMore.addView(view);
			}else{
				int size = getCount();
				for(int i=0;i<size;i++){
					LinearLayout v = (LinearLayout) ((View)getItem(i)).findViewById(R.id.linearlayout_column_footer_tag_more);
					MoreViewOnClickListener l =(MoreViewOnClickListener)v.getTag();
					if(l != null && id.equals(l.getID())){
						l.bAdding = false;
						View view = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
						v.removeAllViews();
						v.addView(view);
						return;
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Resets a page's header and footer widgets to their empty state, so it can be shown before
	 * new data arrives. It also hides the error overlay if one was shown.
	 */
	public void clearPage(View view){
		if(null != view){
			if(viewPageErrorInfo != null){
				viewPageErrorInfo.setVisibility(View.GONE);
			}
			ImageView imageViewPlay = (ImageView) view.findViewById(R.id.imageview_column_header_poster_play);
			imageViewPlay.setVisibility(View.GONE);
			ImageView imageViewPost = (ImageView) view.findViewById(R.id.imageview_column_header_poster);
			TextView textViewFollow= (TextView) view.findViewById(R.id.textview_column_header_follow);
			textViewFollow.setTag(TYPE_ADD);
			textViewFollow.setText("关注");
			textViewFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_follow, 0, 0, 0);
			
			ImageView imageViewOrder= (ImageView) view.findViewById(R.id.imageview_column_header_not_timer);
			imageViewOrder.setTag(TYPE_ADD);
			imageViewOrder.setVisibility(View.GONE);
			
			imageViewPost.setBackgroundDrawable(null);
			imageViewPost.setImageBitmap(null);
			ProgressBar progressBarColumnLive = (ProgressBar) view.findViewById(R.id.progressbar_column_header);
			TextView textviewBubbleUnstart = (TextView) view.findViewById(R.id.textview_column_header_bubble_unstart);
			TextView textviewBubbleFinish = (TextView) view.findViewById(R.id.textview_column_header_bubble_finish);
			progressBarColumnLive.setProgress(0);
			textviewBubbleUnstart.setVisibility(View.GONE);
			textviewBubbleFinish.setVisibility(View.GONE);
			RelativeLayout relativeLayoutToolbar = (RelativeLayout) view.findViewById(R.id.relativelayout_comlumn_tool_bar);
			relativeLayoutToolbar.setVisibility(View.GONE);
			LinearLayout linearLayoutPlayData = (LinearLayout) view.findViewById(R.id.linearlayout_column_header_play_data);
			linearLayoutPlayData.setVisibility(View.GONE);
			linearLayoutPlayData.removeAllViews();
			LinearLayout linearLayoutcommentIntroduction = (LinearLayout) view.findViewById(R.id.linearlayout_column_header_introduction);
			linearLayoutcommentIntroduction.setVisibility(View.GONE);
			TextView textviewIntroductionFold = (TextView) view.findViewById(R.id.textview_column_header_introduction_fold);
			TextView textviewIntroductionUnfold = (TextView) view.findViewById(R.id.textview_column_header_introduction_unfold);
			textviewIntroductionUnfold.setVisibility(View.GONE);
			textviewIntroductionFold.setVisibility(View.GONE);
			
			ImageView imageViewInteractionEntry = (ImageView)view.findViewById(R.id.imageview_column_interactive);
			imageViewInteractionEntry.setVisibility(View.GONE);
			LinearLayout ballBackgrounLayout = (LinearLayout) view.findViewById(R.id.ll_interactive_ball_and_message);
			ballBackgrounLayout.setVisibility(View.GONE);
			
			ImageView imageViewPlayDataLine = (ImageView) view.findViewById(R.id.imageview_seperator_line_for_play_data);
			imageViewPlayDataLine.setVisibility(View.GONE);
			LinearLayout linearlayoutTag = (LinearLayout) view.findViewById(R.id.linearlayout_comlumn_tag);
			linearlayoutTag.setVisibility(View.GONE);
			DownAnimationLinearLayout linearLayoutLeft = (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_left);
			linearLayoutLeft.removeAllViews();
			DownAnimationLinearLayout linearLayoutRight = (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_right);
			linearLayoutRight.removeAllViews();
			ListView listviewComment = (ListView) view.findViewById(R.id.listview_column);
			listviewComment.setDivider(null);
			HeaderViewListAdapter adapter = (HeaderViewListAdapter) listviewComment.getAdapter();
			if (null != adapter) {
				CommentAdapter commentAdapter = (CommentAdapter) adapter.getWrappedAdapter();
				if (null != commentAdapter) {
					commentAdapter.clear();
				}
			}
			TextView tv = (TextView) view.findViewById(R.id.textview_column_no_data);
			tv.setVisibility(View.GONE);
			LinearLayout viewTagMore = (LinearLayout) view.findViewById(R.id.linearlayout_column_footer_tag_more);
			viewTagMore.removeAllViews();
		}
	}
	
	/**
	 * Inserts a blank page with header and footer at index 0 without adding a column, so viewList
	 * gets one page ahead of columns.columns until a column is put there. The else branches only
	 * apply if the layout already supplied a header or footer.
	 */
	public void createEmptyPage(){
		View view = LayoutInflater.from(activity).inflate(R.layout.column, null);
		ListView listViewColumn = (ListView) view.findViewById(R.id.listview_column);
		View header,footer;
		if(listViewColumn.getHeaderViewsCount() == 0){
			header = LayoutInflater.from(activity).inflate(R.layout.column_header, null);
			listViewColumn.addHeaderView(header);
		}else{
			header = (View)listViewColumn.findViewById(R.id.relativelayout_column_header);
		}
		if(listViewColumn.getFooterViewsCount() == 0){
			footer = LayoutInflater.from(activity).inflate(R.layout.column_footer, null);
			listViewColumn.addFooterView(footer);
		}else{
			footer = (View)listViewColumn.findViewById(R.id.relativelayout_column_footer);
		}
		viewList.add(0, view);
		notifyDataSetChanged();
	}
	
	/**
	 * Moves the selected page's progress bar. Status comes from columns.timeStamp, while progress
	 * is measured up to the given time. A finished column shows 100, and a not-started column is
	 * left untouched.
	 */
	public void updateColumnProgress(String now){
		Console.d(TAG, "updateColumnProgress");
		ProgressBar progressBar = (ProgressBar) ((View) getItem(getPageSelected())).findViewById(R.id.progressbar_column_header);
		int statusColumn = getColumnSelectedStatus();
		if(statusColumn != 0){
			if(2 == statusColumn){
				progressBar.setProgress(100);
			} else {
				TVColumn column = (TVColumn)columns.columns.get(getPageSelected());
				long total = DateUtil.getTimeLength(column.begin, column.end, "yyyy-MM-dd HH:mm:ss", 1);
		    	long played = DateUtil.getTimeLength(column.begin, now, "yyyy-MM-dd HH:mm:ss", 1);
		    	// Both lengths use the same unit argument, so the unit cancels. For example, total
		    	// 3600 and played 900 give 100*900/3600 = 25.
		    	int progress = (int) (100 * played / total);
		    	Console.d(TAG, "当前栏目进度 " + progress );
		    	progressBar.setProgress(progress);
			}
		}
	}
	
	/**
	 * Formats p1/p2 as a locale percent with at least two decimals; for example, 1 and 8 give
	 * 12.50% in an English locale. The division is done in double, so a p2 of 0 does not throw.
	 */
	public static String percent(long p1, long p2) {
       double p3 = (double) p1 / p2;
       NumberFormat nf = NumberFormat.getPercentInstance();
       nf.setMinimumFractionDigits(2);
       String str = nf.format(p3);
       return str;
   }
	
	/**
	 * Handles the result of a "more" request for columnID. An empty result hides that column's
	 * footer. A batch smaller than MAX_NUM_ADDING_LIST is treated as the end and hides it. A full
	 * batch resets the footer for the next tap.
	 */
	public void updateMoreStreamTag(TVColumnInfoItems infoItems,String columnID){
		Console.print("a1");
		if(null == infoItems || infoItems.tags.infoList.size() <= 0){
			removeScrollView(columnID);
			Console.print("a2");
		}else{
			TVColumn column = (TVColumn)columns.columns.get(getPageSelected());
			// When the selected column has no id, only the footer is reset and the batch is
			// dropped.
			if(column.id == null || "".equals(column.id)){
				changeAddingState(columnID);
				Console.print("a3");
				return;
			}
			Console.print("a4");
			if(infoItems.tags.infoList.size() < MAX_NUM_ADDING_LIST){
				removeScrollView(columnID);
			}else{
				changeAddingState(columnID);
			}
			// When the batch belongs to a column other than the selected one, it is only appended
			// to that column's model. updatePage draws the full tag list when that page is
			// refilled.
			if(!columnID.equals(column.id)){
				int size = columns.columns.size();
				for(int i=0;i<size;i++){
					if(columns.columns.get(i).id.equals(columnID)){
						(columns.columns.get(i).infoItems.tags.infoList).addAll(infoItems.tags.infoList);
						break;
					}
				}
				Console.print("a6");
				return;
			}
			column.infoItems.tags.infoList.addAll(infoItems.tags.infoList);
			Console.print("a5");
	    	Console.print("a7");
	    	View view = (View)getItem(getPageSelected());
	    	LinearLayout linearlayoutTag = (LinearLayout) view.findViewById(R.id.linearlayout_comlumn_tag);
	    	linearlayoutTag.setVisibility(View.VISIBLE);
	    	Console.print("a8");
    		DownAnimationLinearLayout linearLayoutLeft = (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_left);
    	    DownAnimationLinearLayout linearLayoutRight = (DownAnimationLinearLayout) view.findViewById(R.id.relativelayout_comlumn_right);
    	    // The selected column gets the batch appended to its model and drawn into its stream.
    	    mInfomationStream.drawInfoStreamMain(column, infoItems.tags.infoList, infoItems.tags.infoList.size(), linearLayoutLeft, linearLayoutRight, true,columns.timeStamp);
		}
	}
	
	/**
	 * Footer click handler for one column. bAdding blocks repeated loads until changeAddingState
	 * clears it.
	 */
	class MoreViewOnClickListener implements View.OnClickListener{

		boolean bAdding;
		TVColumn column;
		
		public MoreViewOnClickListener(TVColumn column) {
			this.bAdding = false;
			this.column = column;
		}
		
		public String getID(){
			return column.id;
		}
		
		@Override
		public void onClick(View v) {
			// The first tap swaps in the loading layout and starts the fetch thread with the whole
			// column set. Taps while loading do nothing.
			if(!bAdding){
				bAdding = true;
				View view = LayoutInflater.from(activity).inflate(R.layout.list_more, null);
				LinearLayout l = (LinearLayout)v;
				l.removeAllViews();
				l.addView(view);
				Thread tagLiveStreamMoreThread = new Thread(new TagLiveStreamMoreRunnable(activity,columns));
				tagLiveStreamMoreThread.start();
			}
		}
		
	}
	
	@Override
	public int getCount() {
		return viewList == null ? 0 : viewList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when there are no pages, so callers that cast and dereference the result
		// need at least one page.
		return viewList == null || viewList.size() == 0 ? null : viewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * An out-of-range position gets a fresh empty View, so the container never receives null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= 0 && viewList != null && position < viewList.size()) {
			return viewList.get(position);
		}
		return new View(activity);
	}
	
	/**
	 * A missing current time counts as not started (0). A time after the end gives 2, and anything
	 * else, including the exact begin and end times, gives 1.
	 */
	private int getColumnStatus(int pageNum) {
    	TVColumn column = columns.columns.get(pageNum);
    	Date begin =DateUtil.parse(column.begin, "yyyy-MM-dd HH:mm:ss");
    	Date end = DateUtil.parse(column.end, "yyyy-MM-dd HH:mm:ss");
		Date now = DateUtil.parse(columns.timeStamp, "yyyy-MM-dd HH:mm:ss");
		if(now == null || now.before(begin)){
			return 0;
		} else {
			if(now.after(end)){
				return 2;
			}else{
				return 1;
			}
		}
    }
	
	public int getColumnSelectedStatus(){
		return getColumnStatus(getPageSelected());
	}
	
	/**
	 * Lays out play-data labels in up to 3 horizontal rows across the screen width. Each row
	 * starts at a used width of 20, and each label adds its estimated width plus 10. A label that
	 * does not fit moves to the next row, and labels after the third row are dropped.
	 */
	public void initPlayData(LinearLayout linearlayoutPlayData, TVColumn column) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(5, 0, 5, 0);
        LinearLayout[] ls = new LinearLayout[3];
        linearlayoutPlayData.removeAllViews();
        linearlayoutPlayData.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < 3; i++) {
            ls[i] = new LinearLayout(activity);
            ls[i].setOrientation(LinearLayout.HORIZONTAL);
            linearlayoutPlayData.addView(ls[i]);
        }
        int linearLayoutLength = ContextUtil.getDisplayWidth(activity);
        Console.print("linearLayoutLength:" + linearLayoutLength);
        int index = 0;
        int allLength = 20;
        int len = column.playDataList.size();
        for (int i = 0; i < len; i++) {
            TextView tv = new TextView(activity);
            tv.setBackgroundResource(R.drawable.bt_column_tag);
            PlayData playData = column.playDataList.get(i);
            tv.setText(playData.getName());
            tv.setSingleLine();
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);
            // Each label's listener gets the column's group with groupId -1, or null if there is
            // none, for the type-2 action.
            GroupColumnInfoTag group = null;
    		for(int j=0;j<column.groups.size();j++){
    			GroupColumnInfoTag groupItem =column.groups.get(j);
    			if(groupItem.groupId == -1){
    				group = groupItem;
    				break;
    			}
    		}
            tv.setOnClickListener(new PlayDataOnClickListener(playData.getUrl(),playData.getType(),group));
            int textviewLength = getTextViewWidth(tv);
            // Example with a 720 screen and label widths 300, 300, 200: 20+300+10 = 330, then
            // 330+300+10 = 640 fits, then 640+200+10 = 850 does not, so the third label starts row
            // 2 at 20+200+10 = 230.
            if (index < 3 && allLength + textviewLength + 10 <= linearLayoutLength) {
                ls[index].addView(tv, param);
                ls[index].setPadding(10,
                		16, 
                		10, 0);
                allLength = allLength + textviewLength + 10;
            } else {
                // The wrap branch does not re-check the width, so a label wider than the screen
                // still goes alone onto the next row.
                index++;
                allLength = 20;
                if (index < 3) {
                    ls[index].addView(tv, param);
                    ls[index].setPadding(10,
                    		16, 
                    		10, 0);
                    allLength = allLength + textviewLength
                            + 10;
                }
            }
        }
    }
	
	/**
	 * Estimates the width before layout by treating each character as one text size wide. For
	 * example, size 14, 4 characters and 10 padding per side give 14*4+20 = 76.
	 */
	private int getTextViewWidth(TextView tv) {
		int w = (int) (tv.getTextSize() * tv.getText().length() + tv.getTotalPaddingLeft() + tv
				.getTotalPaddingRight());
		return w;
	}
	
	/**
	 * A column can be ordered only before it starts.
	 */
	public boolean isOrderable(TVColumn column){
		return DateUtil.getColumnStatus(column.begin, column.end,columns.timeStamp) == 0;
	}
	
	public TVColumn getTVColumn(int index) {
		return this.columns.columns.get(index);
	}
	
	/**
	 * With forceHidden, the reminder is hidden first. It is then shown for 2000 ms only for a
	 * recommend column whose order button is visible and still tagged TYPE_ADD, and only when a
	 * remaining time can be computed from its begin time.
	 */
	public void showOrderView(int index,boolean forceHidden) {
			if (forceHidden){
				activity.orderWidget.hide();
			}

			View view = viewList.get(index);
			if (view != null) {
				ImageView imageViewOrder = (ImageView) view.findViewById(R.id.imageview_column_header_not_timer);
				if (imageViewOrder != null) {
					Object tag = imageViewOrder.getTag();
					TVColumn column = columns.columns.get(index);
					if (tag != null &&  column != null && column.isRecommend ) {
						if (imageViewOrder.getVisibility() == View.VISIBLE
							&& ((Integer) tag).intValue() == TYPE_ADD) {
							String begin = column.begin;
							String time = Dates.getRemainingTime(begin, this.columns.timeStamp);
							if (time != null) {
								activity.orderWidget.show(time
										+ activity.getString(R.string.play), 2000);
							}
						}
					}
				}
			}
	}
	
	/**
	 * Goes through the same click path as a user tap, so the running-request guard and the add or
	 * delete choice from the tag apply.
	 */
	public void orderColumn() {
			ImageView imageViewOrder = (ImageView)viewList.get(pageSelected)
					.findViewById(R.id.imageview_column_header_not_timer);
			imageViewOrder.performClick();
	}
	
	/**
	 * One instance per toolbar control of a column. It dispatches on the clicked view's id.
	 */
	class RecommentOnClickListener implements View.OnClickListener{

		TVColumn column;
		
		public RecommentOnClickListener(TVColumn column) {
			this.column = column;
		}
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.textview_column_header_follow:
				// A follow or unfollow already in flight makes the tap do nothing. Otherwise the
				// view's tag picks "add" or "del".
				if (attentionThread != null && attentionThread.isAlive()) {
				} else {
					int type = (Integer) v.getTag();
					attentionThread = new Thread(new ChangeUserAttentionRunnable(activity, activity.handler, cmdArray[type],
							column.id));
					attentionThread.start();
				}
				break;

			case R.id.imagebutton_column_header_info:
				Intent intent = new Intent(activity , ColumnInfoActivity.class);
				intent.putExtra("intent_name_comment_column_id", column.id);
				// Started for a result with the previous-column-list request code, so the activity
				// can react when the info screen returns.
				activity.startActivityForResult(intent,Constants.REQUEST_CODE_PREVIOUS_COLUMN_LIST);
				break;
			case R.id.imagebutton_column_header_comment:
				LogRecord.getInstance(activity).setLogData(activity, "26",
						column.id, "", "", "", "", "", "", "");
				Intent intent1 = new Intent(activity , CommentActivity.class);
				intent1.putExtra("intent_name_comment_column_id", column.id);
				activity.startActivity(intent1);
				break;
			case R.id.imagebutton_column_header_share:
				// The share text depends on the column's status. A status matching none of the
				// cases shares an empty text.
				int state = DateUtil.getColumnStatus(column.begin, column.end, columns.timeStamp);
				String tip = "";
				switch (state) {
				case Constants.STATUS_COLUMN_UNPLAY:
					tip = String.format(activity.getResources().getString(R.string.share_unplay), column.tvName,column.name, activity.getText(R.string.app_name));
					break;
				case Constants.STATUS_COLUMN_PLAYING:
					tip = String.format(activity.getResources().getString(R.string.share_playing), column.tvName,column.name, activity.getText(R.string.app_name));
					break;
				case Constants.STATUS_COLUMN_PLAYED:
					tip = String.format(activity.getResources().getString(R.string.share_played), column.tvName,column.name, activity.getText(R.string.app_name));
					break;
				default:
					break;
				}
				sendShare(activity,tip,"text/plain",activity.getText(R.string.column_share_title).toString());
				break;
				
			case R.id.imageview_column_header_not_timer:
				// The order reminder is hidden before the request starts, and a tap while an order
				// request is alive is ignored.
				if (orderThread != null && orderThread.isAlive()) {} else {

					activity.orderWidget.hide();
					int type = (Integer) v.getTag();

					orderThread = new Thread(new ChangeUserOrderRunnable(activity, activity.handler, cmdArray[type],
						column.id));
					orderThread.start();
				}
				break;
			}
		}
	}
	
	/**
	 * Tap handler for the folded and unfolded introduction texts. Each instance holds the text to
	 * reveal and, when the text needs more than 2 lines, the separator it toggles.
	 */
	class TextViewIntroductionOnClickListener implements View.OnClickListener{

		TextView textviewNeedtoShow;
		View view;
		boolean needIcon;
		TVColumn column;
		
		public TextViewIntroductionOnClickListener(TextView textviewNeedtoShow,View view,boolean needIcon,TVColumn column) {
			this.textviewNeedtoShow = textviewNeedtoShow;
			this.view = view;
			this.needIcon = needIcon;
			this.column = column;
		}
		
		@Override
		public void onClick(View v) {
			LogRecord.getInstance(activity).setLogData(activity, "27", this.column.id, "", "", "", "", "", "", "");
			v.setVisibility(View.GONE);
			textviewNeedtoShow.setVisibility(View.VISIBLE);
			if(needIcon){
				if(view.getVisibility() == View.GONE){
					view.setVisibility(View.VISIBLE);
				}else{
					view.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Type 1 opens the URL in a web view. Type 2 opens the period video list with the items of the
	 * groupId -1 group, or an empty group when there is none. Other types do nothing.
	 */
	class PlayDataOnClickListener implements View.OnClickListener{

		String url;
		int type;
		GroupColumnInfoTag group;
		
		public PlayDataOnClickListener(String url,int type,GroupColumnInfoTag group) {
			this.url = url;
			this.type = type;
			this.group = group;
		}
		
		
		@Override
		public void onClick(View v) {
			if(type == 1){
				Intent intent = new Intent(activity,WebViewActivity.class);
				intent.putExtra("intent_url", url);
				activity.startActivity(intent);
			}else if(type == 2){
				Intent intent = new Intent(activity,PeriodVideosActivity.class);
				GroupColumnInfoTagIntent ggi = new GroupColumnInfoTagIntent();
				if(null != group){
					ggi.items = group.items;
				}
				intent.putExtra("intent_name_group_goods", ggi);
				activity.startActivity(intent);
			}
		}
		
	}
	
	/**
	 * Applies a finished follow, order or favourite request to the page of columnID. The selected
	 * page is used when it is in range and shows that column; otherwise pages are searched.
	 * Nothing happens when no page is found.
	 */
	public void processOperation(int type,String columnID,boolean bSucess,TVColumnInfoTag infoItem,ImageView imageViewFav){
		int page = -1;
		if(getPageSelected() < 0 || getPageSelected() >= columns.columns.size() || !columnID.equals(columns.columns.get(getPageSelected()).id)){
			for(int i=0; i<columns.columns.size(); i++){
				if(columnID.equals(columns.columns.get(i).id)) {
					page = i;
					break;
				}
			}
		}else{
			page = getPageSelected();
		}
		
		if(page < 0 || null == viewList || viewList.size() <= page ) return;
		View view = viewList.get(page);
		switch(type){
			case TYPE_ORDER:
				ImageView orderView = (ImageView) view.findViewById(R.id.imageview_column_header_not_timer);
				// The tag still holds the action that was attempted: TYPE_ADD means an order was
				// placed and TYPE_DEL means it was cancelled. Only success flips the icon and the
				// tag.
				int typetag = (Integer) orderView.getTag();
				if(bSucess){
					if(typetag == TYPE_ADD){
						toast.cancel();
						toast.showToast(activity.getResources().getString(R.string.info_order));
						orderView.setImageResource(R.drawable.bt_timer_selected);
						orderView.setTag(TYPE_DEL);
					}else{
						toast.cancel();
						toast.showToast(activity.getResources().getString(R.string.info_order_cancel));
						orderView.setImageResource(R.drawable.bt_timer_unselected);
						orderView.setTag(TYPE_ADD);
					}
				}else{
					if(typetag == TYPE_ADD){ 
						toast.cancel();
						toast.showToast(activity.getResources().getString(R.string.info_order_failed));
					}
					else
					{
						toast.cancel();
						toast.showToast(activity.getResources().getString(R.string.info_order_cancel_failed));
					}
				}
				break;
			case TYPE_FOLLOW:
				TextView attentionView = (TextView) view.findViewById(R.id.textview_column_header_follow);
				// Follow uses the same pattern: the tag tells which request was sent and picks the
				// success or failure message.
				typetag = (Integer) attentionView.getTag();
				if(bSucess){
					if(typetag == TYPE_ADD){
						toast.cancel();
						toast.showToast(activity.getResources().getString(R.string.info_attention));
						attentionView.setText(activity.getResources().getString(R.string.cancel_attention));
						attentionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						attentionView.setTag(TYPE_DEL);
					}else{
						toast.cancel();
						toast.showToast(activity.getResources().getString(R.string.info_attention_cancel));
						attentionView.setText(activity.getResources().getString(R.string.attention));
						attentionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_follow, 0, 0, 0);
						attentionView.setTag(TYPE_ADD);
					}
				}else{
					if(typetag == TYPE_ADD) {
						toast.cancel();
						toast.showToast(activity.getResources().getString(R.string.info_attention_failed));
					}
					else
					{
						toast.cancel();
						toast.showToast(activity.getResources().getString(R.string.info_attention_cancel_failed));
					}
				}
				break;
			case TYPE_FAV:
				// The favourite result uses the item's current flag as the attempted action, so
				// infoItem and imageViewFav must be non-null for TYPE_FAV.
				if(bSucess){
					if(infoItem.isFav){
						toast.cancel();
						infoItem.isFav = false;
						imageViewFav.setImageResource(R.drawable.bt_column_fav_no);
						toast.showToast(activity.getResources().getString(R.string.info_fav_cancel));
					}else{
						toast.cancel();
						infoItem.isFav = true;
						imageViewFav.setImageResource(R.drawable.bt_column_fav_yes);
						toast.showToast(activity.getResources().getString(R.string.info_fav_sucess));
					}
				}else{
					if(infoItem.isFav){
						toast.cancel();
						toast.showToast(activity.getResources().getString(R.string.info_fav_cancel_failed));
					}else{
						toast.cancel();
						toast.showToast(activity.getResources().getString(R.string.info_fav_failed));
					}
				}
				break;
			default:break;
		}
	}
	
	/**
	 * A negative stored index is clamped to 0 and written back.
	 */
	public int getPageSelected(){
		if(pageSelected < 0){
			pageSelected = 0;
		}
		return pageSelected;
	}

	public void setPageSelected(int pageSelected) {
		this.pageSelected = pageSelected;
	}
	
	/**
	 * Logs the share event and creates the share dialog once, then reuses it. The body is shown in
	 * the dialog along with a bitmap rendered from the activity's main layout.
	 */
	public void sendShare(Context context , String body, String type, String title){
		LogRecord.getInstance(activity).setLogData(activity, "67",
				"", "", "", "", "", "", "", "");
		if(mDialog == null){
			mDialog = new ShareDialog(activity);
		}
		mDialog.show();
		mDialog.refreshDialog(body);
		mDialog.convertViewToBitmap(activity.mainLayout);
	}

	/**
	 * Sign-in results are only forwarded while the share dialog is on screen.
	 */
	public void authResult(int requestCode, int resultCode, Intent data){
		if(mDialog != null && mDialog.isShowing()){
			mDialog.authResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Only applies when page 0 holds a non-recommend column. Any older waiting overlay is hidden,
	 * the error overlay is hidden and the timeout checker starts.
	 */
	public void startPageLoadingInUI(){
		if(viewList != null && viewList.size() > 0 && columns != null && columns.columns.size() > 0 && !columns.columns.get(0).isRecommend){
			if(viewPageWaiting != null){
				viewPageWaiting.setVisibility(View.GONE);
				viewPageWaiting = null;
			}
			if(viewPageErrorInfo != null){
				viewPageErrorInfo.setVisibility(View.GONE);
			}
			viewPageWaiting = viewList.get(0).findViewById(R.id.view_column_waiting);
			viewPageWaiting.setVisibility(View.VISIBLE);
			startLoadingChecker(BaseActivity.WAITING_TIME);
		}
	}
	
	/**
	 * The checker is only interrupted when a waiting overlay was actually showing.
	 */
	public void stopPageLoadingInUI(){
		if(viewPageWaiting != null){
			viewPageWaiting.setVisibility(View.GONE);
			viewPageWaiting = null;
			stopLoadingChecker();
		}
	}
	
	/**
	 * Shows page 0's error overlay for a non-recommend column. The activity's listener handles
	 * taps on the overlay.
	 */
	public void showPageErrorInfoInUI(){
		if(viewList != null && viewList.size() > 0 && columns != null && columns.columns.size() > 0 && !columns.columns.get(0).isRecommend){
			if(viewPageErrorInfo != null){
				viewPageErrorInfo.setVisibility(View.GONE);
				viewPageErrorInfo = null;
			}
			viewPageErrorInfo = viewList.get(0).findViewById(R.id.view_column_error_info);
			viewPageErrorInfo.setVisibility(View.VISIBLE);
			viewPageErrorInfo.setOnClickListener(activity.specifyErrorInfoListener);
		}
	}
	
	public void hidePageErrorInfoInUI(){
		if(viewPageErrorInfo != null){
			viewPageErrorInfo.setVisibility(View.GONE);
			viewPageErrorInfo = null;
		}
	}
	
	/**
	 * UI changes go through the activity's handler as messages, so they can be posted from the
	 * checker thread.
	 */
	public void stopPageLoading(){
		Message msg = new Message();
		msg.what = Constants.MSG_HANDLER_LOADING_BLOCK_STOP;
		msg.arg1 = MainActivity.SHOW_INFO_IN_PAGE;
		activity.handler.sendMessage(msg);
	}
	
	public void startPageLoading(){
		Message msg = new Message();
		msg.what = Constants.MSG_HANDLER_LOADING_BLOCK_START;
		msg.arg1 = MainActivity.SHOW_INFO_IN_PAGE;
		activity.handler.sendMessage(msg);
	}
	
	/**
	 * Sleeps for the given time on a background thread. If not interrupted, it posts stop-loading
	 * and then show-error. If interrupted, it only posts stop-loading. A new checker starts only
	 * when none is alive, so a second start keeps the first timer.
	 */
	private void startLoadingChecker(final long time){
		Runnable runnable = new Runnable() {
	    	@Override
			public void run(){
	            try {  
	            	Thread.sleep(time);
	            	stopPageLoading();
	            	Message msg = new Message();
	        		msg.what = Constants.MSG_HANDLER_SHOW_ERROR_INFO;
	        		msg.arg1 = MainActivity.SHOW_INFO_IN_PAGE;
	        		activity.handler.sendMessage(msg);
	            } catch (InterruptedException e) {  
	            	stopPageLoading();
	            }
	    	}
	    };
	    if(loadingCheckerThread == null || !loadingCheckerThread.isAlive()){
	    	loadingCheckerThread = new Thread(runnable);
	    	loadingCheckerThread.start();
	    }
	}
	
	private void stopLoadingChecker(){
		if(loadingCheckerThread != null && loadingCheckerThread.isAlive()){
	    	loadingCheckerThread.interrupt();
	    }
	}
	
	/**
	 * Refreshes the order and follow controls of one page from its column's model. Unlike
	 * updatePage, this ignores attentionable and leaves the follow control's visibility unchanged.
	 * The order control is shown only when begin and end are set and the column has not started.
	 */
	public void updateToolbar(int index){
		View view = viewList.get(index);
		TVColumn column = columns.columns.get(index);
		ImageView imageViewOrder = (ImageView) view.findViewById(R.id.imageview_column_header_not_timer);
		// 设置已预约图标
		if( column.begin !=null && 
			column.end != null && 
			DateUtil.getColumnStatus(column.begin, column.end, columns.timeStamp) == 0 ){
				
			if(column.isOrder){
				imageViewOrder.setImageResource(R.drawable.bt_timer_selected);
				imageViewOrder.setTag(TYPE_DEL);
			}else{
				imageViewOrder.setImageResource(R.drawable.bt_timer_unselected);
				imageViewOrder.setTag(TYPE_ADD);
			}
			imageViewOrder.setVisibility(View.VISIBLE);
		}else{
			imageViewOrder.setTag(TYPE_ADD);
			imageViewOrder.setVisibility(View.GONE);
		}

		// 设置关注按钮状态
		TextView textViewAttention = (TextView) view.findViewById(R.id.textview_column_header_follow);
		if (column.isAttention) {
			textViewAttention.setText(activity.getResources().getString(R.string.cancel_attention));
			textViewAttention.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
			textViewAttention.setTag(TYPE_DEL);
		} else {
			textViewAttention.setText(activity.getResources().getString(R.string.attention));
			textViewAttention.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_follow, 0, 0, 0);
			textViewAttention.setTag(TYPE_ADD);
		}
	}
	
	/**
	 * Drops every page view but leaves columns.columns unchanged.
	 */
	public void removeAll(){
		viewList.clear();
		notifyDataSetChanged();
	}
}
