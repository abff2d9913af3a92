/*
 * Lists the user's system messages and, on a tap, returns that message's column id with a result
 * code chosen from its action type. init sets up a two-layout adapter and calls load. load fetches
 * with UserService.getSysMessages on a new thread and parses with SysMsgItem.json2SysMsgItems.
 * runInUI replaces the rows and records the first message's noticeId as the latest seen. The error
 * view retries load; any other click closes the page.
 */
package com.ralrebex.qgs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.model.SysMsgItem;
import com.ralrebex.qgs.runnable.FetchRunnable;
import com.ralrebex.qgs.service.UserService;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.PreferenceUtil;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 系统消息: 新消息在前面标出. 点栏目的消息返回 3002, 点互动的消息返回 3003, 都带栏目 id,
 * 首页跳到该栏目.
 */
public class SystemMessageActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private View imBack;
	private View waiting;
	private View errorInfo;
	private View noData;
	private ListView listView;
	private ArrayAdapter<SysMsgItem> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_msg);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		imBack = findViewById(R.id.imageview_sys_msg_back);
		waiting = findViewById(R.id.view_sys_msg_waiting);
		errorInfo = findViewById(R.id.view_sys_msg_error_info);
		noData = findViewById(R.id.view_sys_msg_no_data);
		listView = (ListView) findViewById(R.id.listview_sys_message);
	}

	@Override
	public void setListener() {
		imBack.setOnClickListener(this);
		errorInfo.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		adapter = new ArrayAdapter<SysMsgItem>(this, 0) {
			@Override
			public int getViewTypeCount() {
				// Two view types, matching the two layouts chosen in getView. The list then
				// recycles a new-message row only for another new message and never hands a plain
				// row to a new one.
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				return getItem(position).isNew ? 1 : 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				SysMsgItem m = getItem(position);
				// The layout is picked only when inflating; reuse depends on getItemViewType
				// keeping the types apart. The time shown is characters 5 to 15 of m.time, so a
				// time shorter than 16 characters throws StringIndexOutOfBoundsException.
				View v = convertView != null ? convertView : getLayoutInflater().inflate(
						m.isNew ? R.layout.sys_msg_item_new : R.layout.sys_msg_item, parent, false);
				((TextView) v.findViewById(R.id.textview_sys_msg_item_content)).setText(m.content);
				((TextView) v.findViewById(R.id.textview_sys_msg_item_reserve)).setText(m.time.substring(5, 16));
				return v;
			}
		};
		listView.setAdapter(adapter);
		load();
	}

	/** 取消息, 成功发 11 带消息, 失败发 12. */
	private void load() {
		waiting.setVisibility(View.VISIBLE);
		errorInfo.setVisibility(View.GONE);
		new Thread(new FetchRunnable(handler, 0, new Callable<String>() {
			@Override
			public String call() throws Exception {
				return UserService.getService().getSysMessages(SystemMessageActivity.this);
			}
		}, new FetchRunnable.Read() {
			@Override
			public Object read(JSONObject response) throws Exception {
				return SysMsgItem.json2SysMsgItems(SystemMessageActivity.this, response);
			}
		})).start();
	}

	@Override
	public void onClick(View v) {
		if (v == errorInfo) {
			load();
		} else {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SysMsgItem m = adapter.getItem(position);
		Intent data = new Intent();
		data.putExtra(Constants.INTENT_NAME_COLUMN_ID, m.columnId);
		// actionType 2 gives RESULT_CODE_SYS_MSG_ACTIVITY and any other value gives
		// RESULT_CODE_SYS_MSG_COLUMN. Both carry columnId under INTENT_NAME_COLUMN_ID.
		setResult(m.actionType == 2 ? Constants.RESULT_CODE_SYS_MSG_ACTIVITY : Constants.RESULT_CODE_SYS_MSG_COLUMN, data);
		finish();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void runInUI(Message msg) {
		switch (msg.what) {
		case Constants.MSG_HANDLER_SUCCESS_GET_DATA:
			List<SysMsgItem> items = (List<SysMsgItem>) msg.obj;
			waiting.setVisibility(View.GONE);
			// Cleared first so that a reload replaces the rows instead of appending to them.
			adapter.clear();
			adapter.addAll(items);
			// The adapter now holds only this answer, so the empty check on items covers the whole
			// list.
			noData.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
			// The newest message is read now: the unread count starts after it.
			if (!items.isEmpty()) {
				// The first item counts as the newest. Its noticeId is kept on the account in
				// memory and in preferences under "key_msg_latest", so it outlasts this screen.
				application.account.noticeId = items.get(0).noticeId;
				PreferenceUtil.getInstance(this).putString("key_msg_latest", items.get(0).noticeId);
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
