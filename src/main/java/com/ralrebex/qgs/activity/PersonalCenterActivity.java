/*
 * Shows the user's followed or booked columns, chosen with a radio group. Every load and every
 * change of choice clears the list and fetches that kind on a background thread, tagging the
 * request with the checked button id. runInUI passes on replies whose id no longer matches the
 * checked button, so a slow answer for the other kind cannot fill the list. Each column row
 * carries its TVColumn as its view tag, which onClick turns into the result.
 */
package com.ralrebex.qgs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.model.TVColumn;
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
 * 个人中心: 我关注的和我预约的栏目. 点一个栏目返回 3002 和它的 id, 首页跳到该栏目.
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private View imBack;
	private RadioGroup radioGroup;
	private View waiting;
	private View errorInfo;
	private LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		imBack = findViewById(R.id.personal_center_back);
		radioGroup = (RadioGroup) findViewById(R.id.personal_center_radiogroup);
		waiting = findViewById(R.id.view_personal_center_waiting);
		errorInfo = findViewById(R.id.view_personal_center_error_info);
		layout = (LinearLayout) findViewById(R.id.personal_center_layout);
	}

	@Override
	public void setListener() {
		imBack.setOnClickListener(this);
		errorInfo.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void init() {
		load();
	}

	/** 取选中的一类 (关注 / 预约) 的栏目, 成功发 11 (arg1 为选中的 id), 失败发 12. */
	private void load() {
		// Read once, so the request kind and the reply's arg1 agree even if the choice changes
		// while the request runs.
		final int checked = radioGroup.getCheckedRadioButtonId();
		// Cleared up front so that rows of the previous kind disappear while the new request is
		// waiting.
		layout.removeAllViews();
		waiting.setVisibility(View.VISIBLE);
		errorInfo.setVisibility(View.GONE);
		new Thread(new FetchRunnable(handler, checked, new Callable<String>() {
			@Override
			public String call() throws Exception {
				return UserService.getService().getUserColumns(PersonalCenterActivity.this,
						checked == R.id.personal_order ? "order" : "attention");
			}
		}, new FetchRunnable.Read() {
			@Override
			public Object read(JSONObject response) throws Exception {
				List<TVColumn> columns = new ArrayList<TVColumn>();
				JSONArray list = response.getJSONArray("columns");
				for (int i = 0; i < list.length(); i++) {
					columns.add(TVColumn.json2TVColumn(PersonalCenterActivity.this, list.getJSONObject(i)));
				}
				return columns;
			}
		})).start();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Fires on every change, so switching back and forth starts one request per switch; only
		// replies matching the final choice are shown.
		load();
	}

	@Override
	public void onClick(View v) {
		if (v == errorInfo) {
			load();
		} else if (v == imBack) {
			finish();
		} else {
			Intent data = new Intent();
			data.putExtra(Constants.INTENT_NAME_COLUMN_ID, ((TVColumn) v.getTag()).id);
			setResult(Constants.RESULT_CODE_SYS_MSG_COLUMN, data);
			finish();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void runInUI(Message msg) {
		// 只显示当前选中的一类的结果.
		if (msg.arg1 != radioGroup.getCheckedRadioButtonId()) {
			super.runInUI(msg);
			return;
		}
		switch (msg.what) {
		case Constants.MSG_HANDLER_SUCCESS_GET_DATA:
			waiting.setVisibility(View.GONE);
			// An empty list adds one text row whose message depends on the kind, and the loop
			// below then adds nothing.
			if (((List<TVColumn>) msg.obj).isEmpty()) {
				TextView noData = new TextView(this);
				noData.setText(msg.arg1 == R.id.personal_order ? R.string.info_no_data_order : R.string.info_no_data_attention1);
				layout.addView(noData);
			}
			for (TVColumn column : (List<TVColumn>) msg.obj) {
				View item = getLayoutInflater().inflate(R.layout.personal_center_item, layout, false);
				((TextView) item.findViewById(R.id.textview_personal_center_item_name_column)).setText(column.name);
				((TextView) item.findViewById(R.id.textview_personal_center_item_name_tv)).setText(column.tvName);
				((TextView) item.findViewById(R.id.textview_personal_center_item_indicator)).setText(column.begin + " - "
						+ column.end.substring(column.end.length() - 8));
				ImageUtil.getInstance().setImage(this, handler,
						(ImageView) item.findViewById(R.id.imageview_personal_center_item_poster), column.imageUrl);
				// onClick reads the column id back from this tag.
				item.setTag(column);
				item.setOnClickListener(this);
				layout.addView(item);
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
