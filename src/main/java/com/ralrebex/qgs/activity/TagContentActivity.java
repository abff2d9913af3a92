/*
 * Shows one content item passed in the intent. Title, source, time and icon are set from the
 * Content_Channel extra at once, then load fetches the body text on a new thread. runInUI puts the
 * text into the content view or shows the error view. A tap on the error view calls load again;
 * back finishes.
 */
package com.ralrebex.qgs.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.model.Content_Channel;
import com.ralrebex.qgs.runnable.FetchRunnable;
import com.ralrebex.qgs.service.InfomationService;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.Dates;
import com.ralrebex.qgs.util.ImageUtil;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * One content item of a tag ("intent_url", a Content_Channel; "intent_name_tag", the tag's name):
 * its title, source and time at once, then its text, fetched with InfomationService.getResource.
 */
public class TagContentActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "TagContentActivity";
	private View back;
	private View viewWaiting;
	private View viewErrorInfo;
	private TextView content;
	private Content_Channel channel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_content);
		findView();
		setListener();
		init();
	}

	public void findView() {
		back = findViewById(R.id.tag_content_back);
		viewWaiting = findViewById(R.id.view_tag_content_waiting);
		viewErrorInfo = findViewById(R.id.view_tag_content_error_info);
		content = (TextView) findViewById(R.id.tag_content_layout);
	}

	public void setListener() {
		back.setOnClickListener(this);
		viewErrorInfo.setOnClickListener(this);
	}

	public void init() {
		// The "intent_url" extra must be a Content_Channel. If it is missing, channel is null and
		// the next lines throw NullPointerException.
		channel = (Content_Channel) getIntent().getSerializableExtra("intent_url");
		((TextView) findViewById(R.id.tag_content_layout_title)).setText(getIntent().getStringExtra("intent_name_tag"));
		((TextView) findViewById(R.id.tag_content_title)).setText(channel.title);
		((TextView) findViewById(R.id.tag_content_source)).setText(channel.source_name);
		Dates.setTimeType((TextView) findViewById(R.id.tag_content_time), channel.time, null);
		// The icon is loaded through ImageUtil with this activity's handler, separately from the
		// text fetch below.
		ImageUtil.getInstance().setImage(this, handler, (ImageView) findViewById(R.id.tag_content_icon),
				channel.source_image_id);
		load();
	}

	/** Fetches the text of the item; 11 brings it, 12 tells of a failure. */
	private void load() {
		viewErrorInfo.setVisibility(View.GONE);
		viewWaiting.setVisibility(View.VISIBLE);
		new Thread(new FetchRunnable(handler, 0, new Callable<String>() {
			@Override
			public String call() throws Exception {
				// channel is read on the worker thread after init has set it; the channel id and
				// the feed id together pick the resource.
				return InfomationService.getService().getResource(TagContentActivity.this, channel.channel_id, channel.feed_id);
			}
		}, new FetchRunnable.Read() {
			@Override
			public Object read(JSONObject response) throws Exception {
				// Only resource.content is kept. getJSONObject and getString throw JSONException
				// when either key is missing rather than giving an empty default.
				return response.getJSONObject("resource").getString("content");
			}
		})).start();
	}

	@Override
	public void runInUI(Message msg) {
		switch (msg.what) {
		case Constants.MSG_HANDLER_SUCCESS_GET_DATA:
			viewWaiting.setVisibility(View.GONE);
			// msg.obj is the String returned by read above.
			content.setText((String) msg.obj);
			break;
		case Constants.MSG_HANDLER_FAILED_GET_DATA:
			viewWaiting.setVisibility(View.GONE);
			viewErrorInfo.setVisibility(View.VISIBLE);
			break;
		default:
			super.runInUI(msg);
			break;
		}
	}

	public void onClick(View v) {
		if (v == back) {
			finish();
		} else {
			// Only back and the error view have this listener, so anything other than back is a
			// retry.
			load();
		}
	}
}
