/*
 * Shows a column charactor's weibo profile: a header with head image, counts, basic info and
 * introduction, above a plain list of the latest weibos. init starts a WeiboInfoRunnable on a new
 * thread with the id and type from the intent. runInUI passes the WeiboCharactorInfo to show, or
 * reveals the error view. The header is inflated once, so a retry refills the same views.
 */
package com.ralrebex.qgs.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.model.WeiboCharactorInfo;
import com.ralrebex.qgs.runnable.WeiboInfoRunnable;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.ImageUtil;

/**
 * The weibo page of a charactor of a column: head, counts, profile and the latest weibos.
 * WeiboInfoRunnable posts 11 (a WeiboCharactorInfo) or 12 (failed) to handler.
 */
public class WeiboCharactorInfoActivity extends BaseActivity implements View.OnClickListener {
	private View back;
	private TextView title;
	private View viewWaiting;
	private View viewErrorInfo;
	private ListView list;
	private View header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_charactor_info);
		findView();
		setListener();
		init();
	}

	public void findView() {
		back = findViewById(R.id.imageview_weibo_charactor_info_back);
		title = (TextView) findViewById(R.id.textView_weibo_charactor_info_name);
		viewWaiting = findViewById(R.id.view_weibo_charactor_info_waiting);
		viewErrorInfo = findViewById(R.id.view_weibo_charactor_info_error_info);
		list = (ListView) findViewById(R.id.listview_weibo_charactor_info_list);
		// Inflated with no parent, and kept for the life of the activity; show only rewrites its
		// text and image.
		header = LayoutInflater.from(this).inflate(R.layout.weibo_charactor_info_header, null);
	}

	public void setListener() {
		back.setOnClickListener(this);
		viewErrorInfo.setOnClickListener(this);
	}

	/** Loads the weibo info of the intent's charactor; the error view calls it again. */
	public void init() {
		viewErrorInfo.setVisibility(View.GONE);
		viewWaiting.setVisibility(View.VISIBLE);
		// The id and type extras are read again on every call, so a retry asks for the same
		// charactor.
		new Thread(new WeiboInfoRunnable(this, false, getIntent().getStringExtra("intent_name_column_info_weibo_id"),
				getIntent().getStringExtra("intent_name_column_info_weibo_type"))).start();
	}

	@Override
	public void runInUI(Message msg) {
		switch (msg.what) {
		case Constants.MSG_HANDLER_SUCCESS_GET_DATA:
			viewWaiting.setVisibility(View.GONE);
			show((WeiboCharactorInfo) msg.obj);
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

	private void show(WeiboCharactorInfo info) {
		title.setText(info.name);
		// The head is requested as a square, with the dimen's pixel size for both width and
		// height.
		int width = getResources().getDimensionPixelSize(R.dimen.weibo_charactor_info_head_width);
		ImageUtil.getInstance().setImage(this, handler,
				(ImageView) header.findViewById(R.id.imageView_weibo_charactor_info_header_head_large), info.head, width, width);
		((TextView) header.findViewById(R.id.textView_weibo_charactor_info_header_follow_num)).setText(info.followNum);
		((TextView) header.findViewById(R.id.textView_weibo_charactor_info_header_fan_num)).setText(info.fanNum);
		((TextView) header.findViewById(R.id.textView_weibo_charactor_info_header_weibo_num)).setText(info.weiboNum);
		((TextView) header.findViewById(R.id.textView_weibo_charactor_info_header_basic_content)).setText(info.basic);
		((TextView) header.findViewById(R.id.textView_weibo_charactor_info_header_introduction_content))
				.setText(info.introduction);
		// Added only once, because a retry calls show again and would stack a second header. It is
		// added with no data and not selectable.
		if (list.getHeaderViewsCount() == 0) {
			list.addHeaderView(header, null, false);
		}
		// A new adapter each time replaces the weibo rows; each String in weiboList becomes one
		// simple_list_item_1 row.
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, info.weiboList));
	}

	public void onClick(View v) {
		if (v == back) {
			finish();
		} else {
			// The only other view with this listener is the error view, so this is the retry.
			init();
		}
	}
}
