/*
 * Lists the programmes an identification found through an EPGResultsAdapter given the current
 * time. A tap sends an AdvMessage for that programme to MainActivity and finishes this screen.
 */
package com.ralrebex.qgs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.adapter.EPGResultsAdapter;
import com.ralrebex.qgs.model.AdvMessage;
import com.ralrebex.qgs.model.Advertising;
import com.ralrebex.qgs.model.EPGIdentify;
import com.ralrebex.qgs.util.Dates;

/**
 * The programmes an identification found ("intent_name_identify", an EPGIdentify). A tapped one
 * opens on the home screen, with the advert's goods when the identification brought one.
 */
public class EPGResultsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private EPGIdentify identify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epg_results);
		findView();
		setListener();
		init();
	}

	public void findView() {
		listView = (ListView) findViewById(R.id.lv_epg_results);
	}

	public void setListener() {
		listView.setOnItemClickListener(this);
	}

	public void init() {
		identify = (EPGIdentify) getIntent().getSerializableExtra("intent_name_identify");
		// The current time is read once here, so the list reflects the moment the screen opened.
		listView.setAdapter(new EPGResultsAdapter(this, Dates.getTimeNow(), identify.list));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Type 0 opens the column; type 2 also puts the advert's goods into it, as AdWebActivity
		// does for a single programme.
		AdvMessage message = new AdvMessage();
		// position indexes identify.list directly, since the list has no header views.
		message.columnId = identify.list.get(position).id;
		if (identify.containAdvertising()) {
			message.type = 2;
			message.tagGoods = Advertising.changeAdvertisingToTVColumnInfoTag(identify.adv);
		}
		// The choice reaches MainActivity as a new start with the message under intent_name_adv,
		// not as a result of this screen.
		Intent it = new Intent(this, MainActivity.class);
		it.putExtra("intent_name_adv", message);
		startActivity(it);
		finish();
	}
}
