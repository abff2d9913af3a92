package com.ralrebex.qgs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.model.GroupColumnInfoTagIntent;
import com.ralrebex.qgs.model.TVColumnInfoTag;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.ImageUtil;
import com.ralrebex.qgs.widget.InfomationStream;
import com.ralrebex.qgs.widget.RalrebexToast;

/**
 * The goods of a group ("intent_name_group_goods", a GroupColumnInfoTagIntent) in two columns, each
 * with its favourite star; a goods with a video plays it. Leaving returns
 * RESULT_CODE_GROUP_GOODS_COVER_FAV_CHANGED with the group and its items' favourite marks.
 */
public class GroupGoodsActivity extends BaseActivity implements View.OnClickListener {
	private View back;
	private View noData;
	private LinearLayout left;
	private LinearLayout right;
	/**
	 * Read once in init; it supplies the column id for favourite changes and is the object
	 * returned in finish.
	 */
	private GroupColumnInfoTagIntent group;
	private RalrebexToast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_group_goods);
		findView();
		setListener();
		init();
	}

	public void findView() {
		back = findViewById(R.id.imageview_list_group_goods_back);
		noData = findViewById(R.id.textview_list_group_goods_no_data);
		left = (LinearLayout) findViewById(R.id.linearlayout_list_group_goods_left);
		right = (LinearLayout) findViewById(R.id.linearlayout_list_group_goods_right);
	}

	public void setListener() {
		back.setOnClickListener(this);
	}

	public void init() {
		toast = new RalrebexToast(this);
		group = (GroupColumnInfoTagIntent) getIntent().getSerializableExtra(Constants.INTENT_NAME_GROUP_GOODS);
		// One stream serves every star and posts its results to this activity's handler.
		final InfomationStream stream = new InfomationStream(this, handler);
		// noData is shown only for an empty item list, in which case the loop below adds no cells.
		noData.setVisibility(group.items.isEmpty() ? View.VISIBLE : View.GONE);
		// Even indexes go to the left column and odd indexes to the right, so items 0, 2 and 4
		// fill the left column and items 1 and 3 the right.
		for (int i = 0; i < group.items.size(); i++) {
			final TVColumnInfoTag item = group.items.get(i);
			View cell = LayoutInflater.from(this).inflate(R.layout.group_goods, null);
			((TextView) cell.findViewById(R.id.textview_group_goods_name)).setText(item.name);
			((TextView) cell.findViewById(R.id.textview_group_goods_item_price)).setText(item.price);
			ImageUtil.getInstance().setImage(this, handler, (ImageView) cell.findViewById(R.id.imageview_group_goods), item.img);
			// Final so that the anonymous listener can pass this same ImageView to
			// changeFavourite, letting the change update the star.
			final ImageView fav = (ImageView) cell.findViewById(R.id.imageview_group_goods_favorite);
			fav.setImageResource(item.isFav ? R.drawable.bt_column_fav_yes : R.drawable.bt_column_fav_no);
			fav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					stream.changeFavourite(group.columnId, item, fav);
				}
			});
			// A null or empty multipart leaves the cell with no click listener, so only goods with
			// a video react to taps.
			if (null != item.multipart && !"".equals(item.multipart)) {
				cell.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GroupGoodsActivity.this, VideoViewActivity.class);
						intent.putExtra(Constants.INTENT_NAME_URL_VIDEO, item.multipart);
						intent.putExtra(Constants.INTENT_NAME_COPYTRIGHT_VIDEO, item.video_copy_right);
						startActivity(intent);
					}
				});
			}
			(i % 2 == 0 ? left : right).addView(cell);
		}
	}

	/**
	 * Only the back view is registered with this listener.
	 */
	public void onClick(View v) {
		finish();
	}

	@Override
	public void runInUI(Message msg) {
		switch (msg.what) {
		case Constants.MSG_HANDLER_SUCCESS_GET_DATA:
		case Constants.MSG_HANDLER_FAILED_GET_DATA:
			// Both the success and the failure of a favourite change are handled by
			// favouriteChanged; any other message goes to BaseActivity.
			InfomationStream.favouriteChanged(this, toast, msg);
			break;
		default:
			super.runInUI(msg);
		}
	}

	@Override
	public void finish() {
		// Because this overrides finish, the back view and the default back key, which also calls
		// finish, both end here and set the result.
		setResult(Constants.RESULT_CODE_GROUP_GOODS_COVER_FAV_CHANGED,
				new Intent().putExtra(Constants.INTENT_NAME_GROUP_GOODS, group));
		super.finish();
	}
}
