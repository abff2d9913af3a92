/*
 * Identifies the programme on TV by sound. identify starts a rotating animation and the recorder,
 * then an IdentifyThread that is given the recorder and handler. Any result message first calls
 * stopIdentify, which cancels the thread, stops recording and clears the animation. A success
 * opens AdWebActivity or EPGResultsActivity with the EPGIdentify and finishes; a failure shows the
 * reason and the try-again button, which calls identify again. onDestroy stops once more and
 * releases the recorder.
 */
package com.ralrebex.qgs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.model.EPGIdentify;
import com.ralrebex.qgs.record.AudioRecordManager;
import com.ralrebex.qgs.record.IdentifyThread;
import com.ralrebex.qgs.util.Constants;

/**
 * Identifies the programme on TV by listening: records from the microphone while IdentifyThread
 * uploads the sound. The programmes found open EPGResultsActivity, an advert AdWebActivity; a
 * failure (nothing found, or no network) can be tried again.
 */
public class EPGIdentifyActivity extends BaseActivity implements View.OnClickListener {
	private View state, identifying, failure, enter, tryAgain, directEnter;
	private TextView failureReason;
	private AudioRecordManager recordManager;
	private IdentifyThread identifyThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epg_identify);
		findView();
		setListener();
		init();
	}

	public void findView() {
		state = findViewById(R.id.iv_state);
		identifying = findViewById(R.id.layout_identifying);
		failure = findViewById(R.id.layout_identify_failure);
		enter = findViewById(R.id.button_immediately_enter);
		tryAgain = findViewById(R.id.button_try_again);
		directEnter = findViewById(R.id.button_direct_enter);
		failureReason = (TextView) findViewById(R.id.tv_failure_reason);
	}

	public void setListener() {
		enter.setOnClickListener(this);
		tryAgain.setOnClickListener(this);
		directEnter.setOnClickListener(this);
	}

	public void init() {
		// One recorder serves every attempt, while each attempt gets its own IdentifyThread.
		recordManager = new AudioRecordManager();
		identify();
	}

	private void identify() {
		identifying.setVisibility(View.VISIBLE);
		failure.setVisibility(View.GONE);
		state.startAnimation(AnimationUtils.loadAnimation(this, R.anim.identify_rotate));
		recordManager.start();
		// A new thread per attempt, since a Java Thread can be started only once.
		identifyThread = new IdentifyThread(recordManager, handler);
		identifyThread.start();
	}

	private void stopIdentify() {
		// Runs on every result and again in onDestroy, so it must tolerate being called twice.
		identifyThread.setCanceled(true);
		recordManager.stop();
		state.clearAnimation();
	}

	@Override
	public void runInUI(Message msg) {
		switch (msg.what) {
		case Constants.MSG_HANDLER_EPG_IDENTIFY_SUCCESS:
			stopIdentify();
			EPGIdentify identify = (EPGIdentify) msg.obj;
			Intent intent;
			// An advert sends the result to AdWebActivity with FLAG_ADV_EPG; either way the
			// EPGIdentify goes under intent_name_identify.
			if (identify.containAdvertising()) {
				intent = new Intent(this, AdWebActivity.class);
				intent.putExtra("intent_name_adv_flag", Constants.FLAG_ADV_EPG);
			} else {
				intent = new Intent(this, EPGResultsActivity.class);
			}
			intent.putExtra("intent_name_identify", identify);
			startActivity(intent);
			// Finishing leads to onDestroy, which stops and releases the recorder.
			finish();
			break;
		case Constants.MSG_HANDLER_EPG_IDENTIFY_FAILURE_CONTENT:
		case Constants.MSG_HANDLER_EPG_IDENTIFY_FAILURE_NETWORK:
			stopIdentify();
			identifying.setVisibility(View.GONE);
			failure.setVisibility(View.VISIBLE);
			// Only the network failure code gets the network text; the content failure gets the
			// content text.
			failureReason.setText(msg.what == Constants.MSG_HANDLER_EPG_IDENTIFY_FAILURE_NETWORK
					? R.string.identify_failure_network : R.string.identify_failure_content);
			break;
		default:
			super.runInUI(msg);
		}
	}

	public void onClick(View v) {
		if (v == tryAgain) {
			identify();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops again even if a result already did, before release frees the recorder.
		stopIdentify();
		recordManager.release();
	}
}
