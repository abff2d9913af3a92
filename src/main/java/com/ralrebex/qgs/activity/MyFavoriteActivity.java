/*
 * Loads the user's favourite tags on a background thread and lays them out in two columns once
 * runInUI receives them. Star taps only flip isFav and track the tag in deleted; nothing is sent
 * to the server until finish. finish joins the ids of all tags still cancelled and deletes them in
 * a single request. The broadcast goes out only when the server's result-code is "0", so a failed
 * delete leaves other screens' marks unchanged.
 */
package com.ralrebex.qgs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.TVColumnInfoTag;
import com.ralrebex.qgs.runnable.FetchRunnable;
import com.ralrebex.qgs.service.UserService;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.ImageUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 我的喜爱: 收藏的标签分两列显示. 点星号取消 (再点恢复); 离开时一次删除取消的, 并以
 * action_delete_batch_fav 广播它们的 goodGiftId, 首页据此更新喜爱标记.
 */
public class MyFavoriteActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MyFavoriteActivity";

	private View imBack;
	private View waiting;
	private View errorInfo;
	private View noData;
	private LinearLayout layoutLeft;
	private LinearLayout layoutRight;
	/** 取消了的. */
	private List<TVColumnInfoTag> deleted = new ArrayList<TVColumnInfoTag>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fav);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		imBack = findViewById(R.id.imageview_my_fav_back);
		waiting = findViewById(R.id.view_my_fav_waiting);
		errorInfo = findViewById(R.id.view_my_fav_error_info);
		noData = findViewById(R.id.textview_my_fav_no_data);
		layoutLeft = (LinearLayout) findViewById(R.id.linearlayout_my_fav_left);
		layoutRight = (LinearLayout) findViewById(R.id.linearlayout_my_fav_right);
	}

	@Override
	public void setListener() {
		imBack.setOnClickListener(this);
		errorInfo.setOnClickListener(this);
	}

	@Override
	public void init() {
		load();
	}

	/** 取收藏, 成功发 11 带标签, 失败发 12. */
	private void load() {
		// Both views are reset on each call, so a retry from the error view shows the waiting view
		// again.
		waiting.setVisibility(View.VISIBLE);
		errorInfo.setVisibility(View.GONE);
		// The Read step turns the response into a List of tags, and that list, not raw JSON, is
		// what reaches runInUI.
		new Thread(new FetchRunnable(handler, 0, new Callable<String>() {
			@Override
			public String call() throws Exception {
				return UserService.getService().getUserFavourites(MyFavoriteActivity.this);
			}
		}, new FetchRunnable.Read() {
			@Override
			public Object read(JSONObject response) throws Exception {
				List<TVColumnInfoTag> tags = new ArrayList<TVColumnInfoTag>();
				JSONArray list = response.getJSONArray("tags");
				for (int i = 0; i < list.length(); i++) {
					tags.add(TVColumnInfoTag.json2TVColumnInfoTag(MyFavoriteActivity.this, list.getJSONObject(i)));
				}
				return tags;
			}
		})).start();
	}

	@Override
	public void onClick(View v) {
		if (v == errorInfo) {
			load();
		} else if (v == imBack) {
			finish();
		} else {
			// 星号: 取消或恢复喜爱.
			TVColumnInfoTag tag = (TVColumnInfoTag) v.getTag();
			// Flipping twice restores the tag and takes it back out of deleted. For example,
			// cancelling and then restoring leaves the list empty, and finish sends no request.
			tag.isFav = !tag.isFav;
			if (tag.isFav) {
				deleted.remove(tag);
			} else {
				deleted.add(tag);
			}
			((ImageView) v).setImageResource(tag.isFav ? R.drawable.bt_column_fav_yes : R.drawable.bt_column_fav_no);
		}
	}

	@Override
	public void finish() {
		if (!deleted.isEmpty()) {
			// The application context is used because the thread keeps running after super.finish
			// ends this activity.
			final Context context = getApplicationContext();
			final StringBuilder tagIds = new StringBuilder(), goodGiftIds = new StringBuilder();
			for (TVColumnInfoTag tag : deleted) {
				// Ids are joined with commas and no trailing comma, so ids 5 and 9 give "5,9";
				// goodGiftIds are joined in the same order.
				tagIds.append(tagIds.length() > 0 ? "," : "").append(tag.id);
				goodGiftIds.append(goodGiftIds.length() > 0 ? "," : "").append(tag.goodGiftId);
			}
			// Cleared before the thread starts, so a second call to finish sends nothing again.
			deleted.clear();
			new Thread() {
				@Override
				public void run() {
					try {
						String ret = UserService.getService().deleteUserFavourites(context, tagIds.toString());
						// A parse error lands in the catch, and a non-"0" code skips the
						// broadcast; in both cases nothing else is done.
						if ("0".equals(new JSONObject(ret).getJSONObject("Response").getString("result-code"))) {
							Intent i = new Intent(Constants.ACTION_DELETE_BATCH_FAV);
							i.putExtra(Constants.ACTION_DELETE_BATCH_FAV, goodGiftIds.toString());
							context.sendBroadcast(i);
						}
					} catch (Exception e) {
						Console.printStackTrace(e);
					}
				}
			}.start();
		}
		// Runs whether or not a delete was started, since the request carries on in its own
		// thread.
		super.finish();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void runInUI(Message msg) {
		switch (msg.what) {
		case Constants.MSG_HANDLER_SUCCESS_GET_DATA:
			List<TVColumnInfoTag> tags = (List<TVColumnInfoTag>) msg.obj;
			waiting.setVisibility(View.GONE);
			noData.setVisibility(tags.isEmpty() ? View.VISIBLE : View.GONE);
			// Even indexes go to the left column and odd indexes to the right.
			for (int i = 0; i < tags.size(); i++) {
				TVColumnInfoTag tag = tags.get(i);
				LinearLayout item = new LinearLayout(this);
				item.setOrientation(LinearLayout.VERTICAL);
				ImageView image = new ImageView(this);
				// Each picture is given the full width and a fixed height of 240 pixels.
				item.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 240));
				ImageUtil.getInstance().setImage(this, handler, image, tag.img);
				TextView name = new TextView(this);
				name.setText(tag.name);
				item.addView(name);
				ImageView fav = new ImageView(this);
				// Every loaded tag starts out marked as a favourite.
				fav.setImageResource(R.drawable.bt_column_fav_yes);
				fav.setTag(tag);
				fav.setOnClickListener(this);
				item.addView(fav);
				(i % 2 == 0 ? layoutLeft : layoutRight).addView(item);
			}
			break;
		case Constants.MSG_HANDLER_FAILED_GET_DATA:
			waiting.setVisibility(View.GONE);
			errorInfo.setVisibility(View.VISIBLE);
			break;
		default:
			super.runInUI(msg);
		}
	}
}
