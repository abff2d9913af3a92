/*
 * Lists a column's comments. init shows waiting and runs a FetchRunnable on a new thread that asks
 * CommentService about the column from the intent and parses the answer into Comments. runInUI
 * hides waiting, then either sets a CommentAdapter, with the no-data view shown when the list is
 * empty, or shows the error view, whose click reruns init.
 */
package com.ralrebex.qgs.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.adapter.CommentAdapter;
import com.ralrebex.qgs.model.Comments;
import com.ralrebex.qgs.runnable.FetchRunnable;
import com.ralrebex.qgs.service.CommentService;
import com.ralrebex.qgs.util.Constants;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * All comments of a column ("intent_name_comment_column_id"), newest first.
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "CommentActivity";
	private View back;
	private View viewWaiting;
	private View viewErrorInfo;
	private View viewNoData;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		findView();
		setListener();
		init();
	}

	public void findView() {
		back = findViewById(R.id.imageview_comment_back);
		viewWaiting = findViewById(R.id.view_comment_waiting);
		viewErrorInfo = findViewById(R.id.view_comment_error_info);
		viewNoData = findViewById(R.id.view_comment_no_data);
		list = (ListView) findViewById(R.id.listView_comment_content);
	}

	public void setListener() {
		back.setOnClickListener(this);
		viewErrorInfo.setOnClickListener(this);
	}

	/** Loads the comments; 11 brings the Comments, 12 tells of a failure. The error view calls it again. */
	public void init() {
		// Hiding the error view first lets a retry start again from the waiting state.
		viewErrorInfo.setVisibility(View.GONE);
		viewWaiting.setVisibility(View.VISIBLE);
		final String columnId = getIntent().getStringExtra("intent_name_comment_column_id");
		new Thread(new FetchRunnable(handler, 0, new Callable<String>() {
			@Override
			public String call() throws Exception {
				return CommentService.getService().getCommend(CommentActivity.this, columnId);
			}
		}, new FetchRunnable.Read() {
			@Override
			public Object read(JSONObject response) throws Exception {
				return Comments.json2Comments(CommentActivity.this, response);
			}
		})).start();
	}

	@Override
	public void runInUI(Message msg) {
		switch (msg.what) {
		case Constants.MSG_HANDLER_SUCCESS_GET_DATA:
			viewWaiting.setVisibility(View.GONE);
			Comments comments = (Comments) msg.obj;
			// An empty list still gets an adapter on the next line; only the no-data view tells
			// the user it is empty.
			viewNoData.setVisibility(comments.commentList.isEmpty() ? View.VISIBLE : View.GONE);
			// Each success builds a new adapter rather than updating the old one.
			list.setAdapter(new CommentAdapter(this, comments));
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

	public void onClick(View v) {
		// Only back and the error view listen here, so anything else is a retry.
		if (v == back) {
			finish();
		} else {
			init();
		}
	}
}
