/*
 * Shows the channel-by-channel programme guide. init reads the system time and any earlier guide
 * choice from the launching intent, then EPGActivity.loadEPG fetches the guide and reports back
 * through runInUI. On success the adapter gets the EPGTVs and the list scrolls to the remembered
 * channel; on failure an error view offers a retry that reruns the same load. The adapter calls
 * finish(Intent) when a column is tapped, and that method packs the channel and the guide time
 * into the result.
 */
package com.ralrebex.qgs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.adapter.EPGSingleAdapter;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.EPGTVs;
import com.ralrebex.qgs.model.IntentEPG;
import com.ralrebex.qgs.model.TVColumn;
import com.ralrebex.qgs.util.Constants;

/**
 * The programme guide by channel: a row per channel with a pager of its columns. A tapped column
 * goes back to the home screen (result 3008) with the guide choice it opens the guide with next
 * time ("intent_name_epg", IntentEPG).
 */
public class EPGSingleActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "EPGSingleActivity";
	private View back, waiting, noData, errorInfo;
	private ListView listView;
	private EPGSingleAdapter adapter;
	/**
	 * Kept so that a retry from the error view asks for the guide at the same time as the first
	 * load.
	 */
	private String systemTime;
	/**
	 * Null when the launcher passed no choice; the selection loop in runInUI then ends before its
	 * first pass.
	 */
	private IntentEPG intentEPG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epg_single);
		findView();
		setListener();
		init();
	}

	public void findView() {
		back = findViewById(R.id.imagebutton_epg_single_back);
		waiting = findViewById(R.id.view_epg_single_waiting);
		noData = findViewById(R.id.view_epg_single_info_no_data);
		errorInfo = findViewById(R.id.view_epg_single_error_info);
		listView = (ListView) findViewById(R.id.listview_epg_single);
	}

	public void setListener() {
		back.setOnClickListener(this);
		errorInfo.setOnClickListener(this);
	}

	public void init() {
		systemTime = getIntent().getStringExtra("intent_name_system_time");
		intentEPG = (IntentEPG) getIntent().getSerializableExtra("intent_name_epg");
		adapter = new EPGSingleAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		// Runs after the adapter is set, because the success message hands its data to this
		// adapter.
		EPGActivity.loadEPG(this, systemTime, waiting, errorInfo);
	}

	@Override
	public void runInUI(Message msg) {
		switch (msg.what) {
		case Constants.MSG_HANDLER_SUCCESS_EPG:
			waiting.setVisibility(View.GONE);
			EPGTVs epgTVs = (EPGTVs) msg.obj;
			adapter.update(epgTVs, epgTVs.timeStamp);
			noData.setVisibility(epgTVs.tvList.isEmpty() ? View.VISIBLE : View.GONE);
			// The channel chosen last time comes first on the screen.
			for (int i = 0; intentEPG != null && i < epgTVs.tvList.size(); i++) {
				if (epgTVs.tvList.get(i).id.equals(intentEPG.tvId)) {
					listView.setSelection(i);
				}
			}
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
	 * Back to the home screen with the tapped column ("intent_name_column_info_column", a TVColumn)
	 * and its channel and the guide's time as the choice to keep.
	 */
	public void finish(Intent intent) {
		TVColumn column = (TVColumn) intent.getSerializableExtra("intent_name_column_info_column");
		IntentEPG epg = new IntentEPG();
		epg.tvId = column.tvId;
		// The time comes from the adapter's current EPGTVs rather than from the intent's system
		// time.
		epg.time = adapter.getEPGTVs().timeStamp;
		intent.putExtra("intent_name_epg", epg);
		// Set before finish() so that the caller receives the choice along with RESULT_CODE_EPG.
		setResult(Constants.RESULT_CODE_EPG, intent);
		Console.d(TAG, "column " + column.id + " of channel " + column.tvId);
		finish();
	}

	public void onClick(View v) {
		if (v == errorInfo) {
			EPGActivity.loadEPG(this, systemTime, waiting, errorInfo);
		} else {
			finish();
		}
	}
}
