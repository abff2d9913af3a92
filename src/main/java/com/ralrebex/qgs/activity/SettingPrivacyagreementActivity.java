/*
 * Shows the privacy agreement layout; its only control is the back button, which finishes the
 * activity. init has nothing to set up, so onCreate only finds the button and attaches this
 * activity as its click listener.
 */
package com.ralrebex.qgs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.ralrebex.qgs.R;

public class SettingPrivacyagreementActivity extends BaseActivity implements View.OnClickListener{
	ImageButton imgBack;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_privacyagreement);
		findView();
		setListener();
		init();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageButton01:
			finish();
			break;
		}
	}
	@Override
	public void findView() {
		imgBack = (ImageButton) findViewById(R.id.ImageButton01);
	}
	@Override
	public void setListener() {
		imgBack.setOnClickListener(this);
	}
	@Override
	public void init() {
			
	}
	
}
