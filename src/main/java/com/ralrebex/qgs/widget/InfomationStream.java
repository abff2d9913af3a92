package com.ralrebex.qgs.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.activity.GroupGoodsActivity;
import com.ralrebex.qgs.activity.ImageShowActivity;
import com.ralrebex.qgs.activity.TagInfoActivity;
import com.ralrebex.qgs.adapter.MainAdapter;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.GroupColumnInfoTag;
import com.ralrebex.qgs.model.GroupColumnInfoTagIntent;
import com.ralrebex.qgs.model.TVColumn;
import com.ralrebex.qgs.model.TVColumnInfoTag;
import com.ralrebex.qgs.service.UserService;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.Dates;
import com.ralrebex.qgs.util.ImageUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * The live info stream of a column page: two columns of items, newest at the top. A tag's picture
 * opens the picture screen, the rest of the tag its info screen, a group's cover opens the group; the
 * star adds or removes a favourite and the result goes to the handler as message 11 (done) or 12
 * (failed) with arg1 1003, the star as obj and the column id and item in the data Bundle.
 */
public class InfomationStream {
	private static final String TAG = "InfomationStream";

	private Activity activity;
	private Handler handler;

	public InfomationStream(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * Draws the items, each into the column that holds fewer.
	 * 
	 * @param tags
	 *            newest first
	 * @param position
	 *            0 puts them at the top, more than 0 after the items drawn
	 * @param incremental
	 *            false clears both columns first
	 */
	public void drawInfoStreamMain(TVColumn column, List<TVColumnInfoTag> tags, int position,
			DownAnimationLinearLayout left, DownAnimationLinearLayout right, boolean incremental, String timeStamp) {
		if (!incremental) {
			left.removeAllViews();
			right.removeAllViews();
		}
		boolean top = incremental && position == 0;
		int size = tags.size();
		for (int i = 0; i < size; i++) {
			// At the top the oldest goes in first, so the newest ends up above it.
			TVColumnInfoTag tag = tags.get(top ? size - 1 - i : i);
			DownAnimationLinearLayout target = left.getChildCount() <= right.getChildCount() ? left : right;
			target.addItem(getItemView(column, tag, timeStamp), top ? 0 : -1, top);
		}
	}

	private View getItemView(final TVColumn column, final TVColumnInfoTag tag, String timeStamp) {
		View view;
		ImageView image, fav;
		if (tag.type == TVColumnInfoTag.TYPE_GOODS) {
			view = LayoutInflater.from(activity).inflate(R.layout.group_goods, null);
			image = (ImageView) view.findViewById(R.id.imageview_group_goods);
			fav = (ImageView) view.findViewById(R.id.imageview_group_goods_favorite);
			((TextView) view.findViewById(R.id.textview_group_goods_name)).setText(tag.name);
			((TextView) view.findViewById(R.id.textview_group_goods_item_price)).setText(tag.price);
		} else {
			view = LayoutInflater.from(activity).inflate(R.layout.column_live_image, null);
			image = (ImageView) view.findViewById(R.id.imageview_column_live_image);
			fav = (ImageView) view.findViewById(R.id.imageview_column_live_image_favorite);
			((TextView) view.findViewById(R.id.textview_column_live_image_name)).setText(tag.name);
			Dates.setTimeType((TextView) view.findViewById(R.id.tv_time), tag.playTime, timeStamp);
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, ImageShowActivity.class);
					intent.putExtra("intent_name_tag_info_item", tag);
					intent.putExtra("intent_name_column_id", column.id);
					activity.startActivityForResult(intent, Constants.REQUEST_CODE_IMAGE_SHOW);
				}
			});
		}
		ImageUtil.getInstance().setImage(activity, handler, image, tag.img);
		fav.setImageResource(tag.isFav ? R.drawable.bt_column_fav_yes : R.drawable.bt_column_fav_no);
		// The adapter finds the item of each star by this tag.
		fav.setTag(tag);
		fav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeFavourite(column.id, tag, (ImageView) v);
			}
		});
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tag.type == TVColumnInfoTag.TYPE_GOODS) {
					openGroup(column, tag);
				} else {
					Intent intent = new Intent(activity, TagInfoActivity.class);
					intent.putExtra("intent_url", tag);
					activity.startActivity(intent);
				}
			}
		});
		return view;
	}

	private void openGroup(TVColumn column, TVColumnInfoTag cover) {
		for (GroupColumnInfoTag group : column.groups) {
			if (group.groupId == cover.groupId) {
				GroupColumnInfoTagIntent groupIntent = new GroupColumnInfoTagIntent();
				groupIntent.columnId = column.id;
				groupIntent.coverId = group.coverId;
				groupIntent.items = group.items;
				Intent intent = new Intent(activity, GroupGoodsActivity.class);
				intent.putExtra("intent_name_group_goods", groupIntent);
				activity.startActivityForResult(intent, Constants.REQUEST_CODE_GROUP_GOODS_ACTIVITY);
				return;
			}
		}
	}

	/**
	 * The item's isFav still tells what it was before; the handler turns it over on success
	 * (favouriteChanged on the other screens).
	 */
	public void changeFavourite(final String columnId, final TVColumnInfoTag tag, final ImageView fav) {
		final String cmd = tag.isFav ? "del" : "add";
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean ok = false;
				try {
					String ret = UserService.getService().changeUserFavourite(activity, cmd, columnId, tag.id);
					ok = ret != null
							&& "0".equals(new JSONObject(ret).getJSONObject("Response").getString("result-code"));
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
				Console.d(TAG, cmd + " favourite " + tag.id + " -> " + ok);
				Message msg = handler.obtainMessage(ok ? Constants.MSG_HANDLER_SUCCESS_GET_DATA : Constants.MSG_HANDLER_FAILED_GET_DATA, MainAdapter.TYPE_FAV, 0, fav);
				Bundle bundle = new Bundle();
				bundle.putString("bundle_name_tvcolumnid", columnId);
				bundle.putSerializable("bundle_name_tvcolumninfotag", tag);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Message 11 or 12 of changeFavourite on a screen other than the home screen: on success the item
	 * and its star turn over; the result is toasted as on the home screen.
	 */
	public static void favouriteChanged(Activity activity, RalrebexToast toast, Message msg) {
		TVColumnInfoTag tag = (TVColumnInfoTag) msg.getData().getSerializable("bundle_name_tvcolumninfotag");
		int text = msg.what == Constants.MSG_HANDLER_SUCCESS_GET_DATA ? (tag.isFav ? R.string.info_fav_cancel : R.string.info_fav_sucess)
				: (tag.isFav ? R.string.info_fav_cancel_failed : R.string.info_fav_failed);
		if (msg.what == Constants.MSG_HANDLER_SUCCESS_GET_DATA) {
			tag.isFav = !tag.isFav;
			((ImageView) msg.obj).setImageResource(tag.isFav ? R.drawable.bt_column_fav_yes : R.drawable.bt_column_fav_no);
		}
		toast.cancel();
		toast.showToast(activity.getString(text));
	}
}
