/*
 * Shows the programme guide. init reads the optional time from the intent, attaches an EPGAdapter
 * to the PagedView and calls loadEPG, which fetches on a worker thread and posts the parsed EPGTVs
 * to the given activity's handler. runInUI hands the data and its timeStamp to the adapter or
 * shows the error view, whose click calls loadEPG again with the same time. finish(Intent) is how
 * a chosen column leaves with RESULT_CODE_EPG.
 */
package com.ralrebex.qgs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.adapter.EPGAdapter;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.EPGTVs;
import com.ralrebex.qgs.service.EPGService;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.widget.PagedView;

import org.json.JSONObject;

/**
 * The programme guide in three pages (on air, next, after), each a list over every channel. A
 * tapped column goes back (result 3008) with "intent_name_column_info_column", as from
 * EPGSingleActivity. Takes "intent_name_system_time" (may be missing: the server's time).
 */
public class EPGActivity extends BaseActivity implements View.OnClickListener {
	private View back, waiting, noData, errorInfo;
	private PagedView pagedView;
	private EPGAdapter epgAdapter;
	private String systemTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epg);
		findView();
		setListener();
		init();
	}

	public void findView() {
		back = findViewById(R.id.imagebutton_epg_back);
		waiting = findViewById(R.id.view_epg_waiting);
		noData = findViewById(R.id.view_epg_info_no_data);
		errorInfo = findViewById(R.id.view_epg_error_info);
		pagedView = (PagedView) findViewById(R.id.pageView_epg);
	}

	public void setListener() {
		back.setOnClickListener(this);
		errorInfo.setOnClickListener(this);
	}

	public void init() {
		systemTime = getIntent().getStringExtra("intent_name_system_time");
		epgAdapter = new EPGAdapter(this);
		pagedView.setAdapter(epgAdapter);
		loadEPG(this, systemTime, waiting, errorInfo);
	}

	/**
	 * Asks the server for the guide at systemTime (also for EPGSingleActivity), showing waiting
	 * meanwhile; posts 30 with the EPGTVs or 31 to the activity.
	 */
	static void loadEPG(final BaseActivity activity, final String systemTime, View waiting, View errorInfo) {
		waiting.setVisibility(View.VISIBLE);
		errorInfo.setVisibility(View.GONE);
		new Thread() {
			@Override
			public void run() {
				// The failure message is prepared first and replaced only on a success code, so a
				// thrown exception or any other code sends the failure.
				Message msg = activity.handler.obtainMessage(Constants.MSG_HANDLER_FAILED_EPG);
				try {
					// Both null arguments are passed as they are; the guide is asked for at
					// systemTime, which is null when the intent had none.
					JSONObject response = new JSONObject(EPGService.getService().getEPG(activity, systemTime, null,
							null)).getJSONObject(Constants.KEY_RESPONSE);
					// optString gives an empty string for a missing code, so a missing code counts
					// as failure instead of throwing.
					if (Constants.VALUE_RESULT_CODE_SUCCESS.equals(response.optString(Constants.KEY_RESULTE_CODE))) {
						msg = activity.handler.obtainMessage(Constants.MSG_HANDLER_SUCCESS_EPG,
								EPGTVs.json2EPGTVs(activity, response));
					}
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
				// Exactly one message is sent per call.
				activity.handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void runInUI(Message msg) {
		switch (msg.what) {
		case Constants.MSG_HANDLER_SUCCESS_EPG:
			waiting.setVisibility(View.GONE);
			EPGTVs epgTVs = (EPGTVs) msg.obj;
			// The adapter gets the guide's own timeStamp, not systemTime.
			epgAdapter.update(epgTVs, epgTVs.timeStamp);
			// The adapter is updated even for an empty channel list; the no-data view then shows.
			noData.setVisibility(epgTVs.tvList.isEmpty() ? View.VISIBLE : View.GONE);
			break;
		case Constants.MSG_HANDLER_FAILED_EPG:
			waiting.setVisibility(View.GONE);
			errorInfo.setVisibility(View.VISIBLE);
			break;
		default:
			super.runInUI(msg);
		}
	}

	/**
	 * Back with the tapped column.
	 */
	public void finish(Intent intent) {
		// The result is set before finish so it reaches the caller.
		setResult(Constants.RESULT_CODE_EPG, intent);
		finish();
	}

	public void onClick(View v) {
		if (v == errorInfo) {
			loadEPG(this, systemTime, waiting, errorInfo);
		} else {
			finish();
		}
	}
}
