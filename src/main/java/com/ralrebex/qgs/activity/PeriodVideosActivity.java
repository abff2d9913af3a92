/*
 * A thin screen: the rows and their playback come from PeriodVideosAdapter, built over the group
 * read from the intent, and this class only wires the back view to finish.
 */
package com.ralrebex.qgs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.adapter.PeriodVideosAdapter;
import com.ralrebex.qgs.model.GroupColumnInfoTagIntent;

/**
 * The videos of a group ("intent_name_group_goods", a GroupColumnInfoTagIntent); a row plays its
 * video.
 */
public class PeriodVideosActivity extends BaseActivity implements View.OnClickListener {
	private View back;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.period_videos);
		findView();
		setListener();
		init();
	}

	public void findView() {
		back = findViewById(R.id.imageview_period_videos_back);
		list = (ListView) findViewById(R.id.listview_period_videos);
	}

	public void setListener() {
		back.setOnClickListener(this);
	}

	public void init() {
		GroupColumnInfoTagIntent group = (GroupColumnInfoTagIntent) getIntent().getSerializableExtra("intent_name_group_goods");
		list.setAdapter(new PeriodVideosAdapter(this, group));
	}

	/**
	 * Only the back view is registered, so any click closes the screen.
	 */
	public void onClick(View v) {
		finish();
	}
}
