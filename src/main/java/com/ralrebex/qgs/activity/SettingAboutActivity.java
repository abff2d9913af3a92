/*
 * Shows the app name followed by " V" and Constants.APP_VERSION, and closes when back is tapped.
 * onCreate sets the layout, then finds the views, wires the listener and fills the text, in that
 * order.
 */
package com.ralrebex.qgs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.util.Constants;

/**
 * About page: the app's name and version. Back finishes it.
 */
public class SettingAboutActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton back;
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		back = (ImageButton) findViewById(R.id.setting_about_back);
		version = (TextView) findViewById(R.id.setting_about_tips2);
	}

	@Override
	public void setListener() {
		back.setOnClickListener(this);
	}

	@Override
	public void init() {
		version.setText(getString(R.string.app_name) + " V" + Constants.APP_VERSION);
	}

	@Override
	public void onClick(View v) {
		// The id is checked, so a click from any other view does nothing.
		if (v.getId() == R.id.setting_about_back) {
			finish();
		}
	}
}
