/*
 * Shows the user's ranking rows a page at a time. init builds the adapter and calls loadPage,
 * which starts a thread running a FetchRunnable; that calls getUserRank for page + 1 and parses
 * the rows with RankItem.json2RankItems, and runInUI takes the outcome from the handler. page
 * counts pages already added, and loading stops a second fetch from the footer while one is still
 * out. The "more" footer shows only after a full page.
 */
package com.ralrebex.qgs.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.model.RankItem;
import com.ralrebex.qgs.runnable.FetchRunnable;
import com.ralrebex.qgs.service.ActionService;
import com.ralrebex.qgs.util.Constants;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 我的排行: 用户在各互动项目中的名次和积分, 一页10条, 点"更多"取下一页.
 */
public class RankActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "RankActivity";
	private static final int PAGE_SIZE = 10;

	private View imBack;
	private View waiting;
	private View errorInfo;
	private View noData;
	private ListView listView;
	private View more;
	private ArrayAdapter<RankItem> adapter;
	/** 已取到的页数. */
	private int page;
	/**
	 * True from loadPage until runInUI gets success or failure; onItemClick checks it, so repeated
	 * taps on the footer start only one fetch.
	 */
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_main);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		imBack = findViewById(R.id.imagebutton_rank_main_back);
		waiting = findViewById(R.id.view_rank_main_waiting);
		errorInfo = findViewById(R.id.view_rank_main_error_info);
		noData = findViewById(R.id.view_rank_main_no_data_info);
		listView = (ListView) findViewById(R.id.listView_rank_main);
	}

	@Override
	public void setListener() {
		imBack.setOnClickListener(this);
		errorInfo.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		// Inflated once and reused across pages; it has no click listener of its own, so its taps
		// arrive in onItemClick.
		more = getLayoutInflater().inflate(R.layout.list_more_click, listView, false);
		adapter = new ArrayAdapter<RankItem>(this, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Every row uses one layout, so any recycled convertView fits as it is.
				View v = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.rank_sub_item, parent, false);
				RankItem item = getItem(position);
				((TextView) v.findViewById(R.id.textview_rank_sub_item_item_rank)).setText(item.rank);
				((TextView) v.findViewById(R.id.textview_rank_sub_item_item_name_column)).setText(item.name);
				((TextView) v.findViewById(R.id.textview_rank_sub_item_item_score)).setText(item.score + "分");
				return v;
			}
		};
		listView.setAdapter(adapter);
		loadPage();
	}

	/** 取下一页, 成功发 11 带本页的行, 失败发 12. */
	private void loadPage() {
		loading = true;
		waiting.setVisibility(View.VISIBLE);
		errorInfo.setVisibility(View.GONE);
		new Thread(new FetchRunnable(handler, 0, new Callable<String>() {
			@Override
			public String call() throws Exception {
				// page is read on the worker thread when call runs. It is raised only on success,
				// so a retry after a failure asks for the same page: with page 1, a retry fetches
				// 2 again.
				return ActionService.getService().getUserRank(RankActivity.this, page + 1);
			}
		}, new FetchRunnable.Read() {
			@Override
			public Object read(JSONObject response) throws Exception {
				return RankItem.json2RankItems(RankActivity.this, response);
			}
		})).start();
	}

	@Override
	public void onClick(View v) {
		if (v == errorInfo) {
			loadPage();
		} else {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点"更多"取下一页.
		if (position >= adapter.getCount() && !loading) {
			// There are no header views, so the footer sits at position adapter.getCount() and is
			// the only position that passes the test above.
			loadPage();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void runInUI(Message msg) {
		switch (msg.what) {
		case Constants.MSG_HANDLER_SUCCESS_GET_DATA:
			List<RankItem> items = (List<RankItem>) msg.obj;
			loading = false;
			// Raised here and not in loadPage, so page counts only pages that arrived.
			page++;
			waiting.setVisibility(View.GONE);
			adapter.addAll(items);
			// Removed first so the footer is never added twice. It comes back only after a full
			// page: 10 rows keep it, 7 rows mean the last page. If the page after a full one is
			// empty, it is removed then.
			listView.removeFooterView(more);
			if (items.size() == PAGE_SIZE) {
				listView.addFooterView(more);
			}
			// Based on all rows so far, so it shows only when even the first page was empty.
			noData.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			break;
		case Constants.MSG_HANDLER_FAILED_GET_DATA:
			loading = false;
			waiting.setVisibility(View.GONE);
			errorInfo.setVisibility(View.VISIBLE);
			break;
		default:
			super.runInUI(msg);
		}
	}
}
