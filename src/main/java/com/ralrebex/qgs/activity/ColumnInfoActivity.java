/*
 * Shows a column's info page. init clears the error view, shows waiting and runs a FetchRunnable
 * on a new thread; it asks UserService for the column named in the intent and builds a ColumnInfo
 * through the Read callback. runInUI hides waiting and then either fills the page through show or
 * shows the error view, whose click calls init again. show sets the text fields and poster, then
 * rebuilds the charactor heads and the earlier-column rows from scratch, each row with its own
 * click handler.
 */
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
import com.ralrebex.qgs.model.ColumnInfo;
import com.ralrebex.qgs.model.TVColumn;
import com.ralrebex.qgs.runnable.FetchRunnable;
import com.ralrebex.qgs.service.UserService;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.ImageUtil;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * The info of a column ("intent_name_comment_column_id"): its details, its charactors (a tap opens
 * the charactor's weibo page) and the earlier columns of its channel (a tap returns the column with
 * result 3007, and the home screen shows it).
 */
public class ColumnInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ColumnInfoActivity";
	private View back;
	private View viewWaiting;
	private View viewErrorInfo;
	private View content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.column_info);
		findView();
		setListener();
		init();
	}

	public void findView() {
		back = findViewById(R.id.imageview_column_info_back);
		viewWaiting = findViewById(R.id.view_column_info_waiting);
		viewErrorInfo = findViewById(R.id.view_column_info_error_info);
		content = findViewById(R.id.scrollView_column_info_content);
	}

	public void setListener() {
		back.setOnClickListener(this);
		viewErrorInfo.setOnClickListener(this);
	}

	/** Loads the info; 11 brings a ColumnInfo, 12 tells of a failure. The error view calls it again. */
	public void init() {
		viewErrorInfo.setVisibility(View.GONE);
		viewWaiting.setVisibility(View.VISIBLE);
		final String columnId = getIntent().getStringExtra("intent_name_comment_column_id");
		// The Callable does the request and the Read parses its JSON; FetchRunnable, which runs on
		// the new thread, is given both along with handler and 0.
		new Thread(new FetchRunnable(handler, 0, new Callable<String>() {
			@Override
			public String call() throws Exception {
				return UserService.getService().getColumnInfo(ColumnInfoActivity.this, columnId);
			}
		}, new FetchRunnable.Read() {
			@Override
			public Object read(JSONObject response) throws Exception {
				return ColumnInfo.json2ColumnInfo(ColumnInfoActivity.this, response);
			}
		})).start();
	}

	@Override
	public void runInUI(Message msg) {
		switch (msg.what) {
		case Constants.MSG_HANDLER_SUCCESS_GET_DATA:
			viewWaiting.setVisibility(View.GONE);
			show((ColumnInfo) msg.obj);
			break;
		case Constants.MSG_HANDLER_FAILED_GET_DATA:
			viewWaiting.setVisibility(View.GONE);
			viewErrorInfo.setVisibility(View.VISIBLE);
			break;
		default:
			super.runInUI(msg);
			break;
		}
	}

	private void show(ColumnInfo info) {
		// The content view is made visible only here, on a successful load.
		content.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.textView_column_info_title)).setText(info.name);
		((TextView) findViewById(R.id.textView_column_info_name)).setText(info.name);
		((TextView) findViewById(R.id.textView_column_info_actor)).setText(info.actor);
		((TextView) findViewById(R.id.textView_column_info_time)).setText(info.time);
		((TextView) findViewById(R.id.textView_column_info_count)).setText(info.count);
		((TextView) findViewById(R.id.textView_column_info_classification)).setText(info.classification);
		((TextView) findViewById(R.id.textView_column_info_introduce)).setText(info.introduce);
		// The poster is requested at the full screen width and the column_poster_height dimension.
		ImageUtil.getInstance().setImage(this, handler, (ImageView) findViewById(R.id.imageview_column_info_poster),
				info.imageUrl, getResources().getDisplayMetrics().widthPixels,
				getResources().getDimensionPixelSize(R.dimen.column_poster_height));

		// One size serves as both width and height of every charactor head.
		int headWidth = getResources().getDimensionPixelSize(R.dimen.weibo_charactor_info_head_width);
		LinearLayout charactors = (LinearLayout) findViewById(R.id.linearLayout_column_info_charactor);
		// Cleared first, so calling show again never leaves a second set of heads.
		charactors.removeAllViews();
		for (final ColumnInfo.Charactor c : info.charactorList) {
			// Inflated with a null parent and added afterwards with addView, so the layout_
			// attributes on the row's root are not applied.
			View view = LayoutInflater.from(this).inflate(R.layout.column_info_charactor_head, null);
			((TextView) view.findViewById(R.id.textView_column_info_charactor_head_name)).setText(c.name);
			ImageUtil.getInstance().setImage(this, handler,
					(ImageView) view.findViewById(R.id.imageView_column_info_charactor_head), c.head, headWidth, headWidth);
			// c is final, so each handler keeps its own charactor and passes that charactor's
			// weibo id and type to the page it opens.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ColumnInfoActivity.this, WeiboCharactorInfoActivity.class);
					intent.putExtra("intent_name_column_info_weibo_id", c.weiboId);
					intent.putExtra("intent_name_column_info_weibo_type", c.weiboType);
					startActivity(intent);
				}
			});
			charactors.addView(view);
		}

		LinearLayout previous = (LinearLayout) findViewById(R.id.noscrollerlist_column_info_list);
		previous.removeAllViews();
		// Each earlier column ends this screen, handing its TVColumn back under
		// intent_name_column_info_column.
		for (final TVColumn column : info.previousList) {
			View view = LayoutInflater.from(this).inflate(R.layout.column_info_list_item, null);
			((TextView) view.findViewById(R.id.textView_column_info_list_item_title)).setText(column.name);
			((TextView) view.findViewById(R.id.textView_column_info_list_item_content)).setText(column.begin);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("intent_name_column_info_column", column);
					setResult(Constants.RESULT_CODE_COLUMN_INFO_PREVIOUS_COLUMN_LIST, data);
					finish();
				}
			});
			previous.addView(view);
		}
	}

	public void onClick(View v) {
		// Only back and the error view have this listener, so any other view means a retry.
		if (v == back) {
			finish();
		} else {
			init();
		}
	}
}
