package com.ralrebex.qgs.runnable;

import android.os.Message;

import com.ralrebex.qgs.activity.TagInfoActivity;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.ContentChannels;
import com.ralrebex.qgs.service.UserService;

import org.json.JSONObject;

/**
 * Loads one page of the contents of a tag. The activity's handler gets 11 with the
 * ContentChannels, or 12 when the request or its answer failed.
 */
public class GetChannelRunnable implements BaseRunnable {
	private static final String TAG = "GetChannelRunnable";
	private TagInfoActivity activity;
	private String tagId;
	private String timeStamp;
	private String page;

	public GetChannelRunnable(TagInfoActivity activity, String tagId, String timeStamp, String page) {
		this.activity = activity;
		this.tagId = tagId;
		this.timeStamp = timeStamp;
		this.page = page;
	}

	@Override
	public void run() {
		loadServer();
	}

	@Override
	public void loadLocal() {
	}

	@Override
	public void loadServer() {
		try {
			String ret = UserService.getService().getTagChannel(activity, tagId, timeStamp, page);
			JSONObject response = new JSONObject(ret).getJSONObject("Response");
			if ("0".equals(response.getString("result-code"))) {
				Message msg = new Message();
				msg.what = 11;
				msg.obj = ContentChannels.json2ContentChannels(activity, response);
				activity.handler.sendMessage(msg);
				return;
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		activity.handler.sendEmptyMessage(12);
	}

	@Override
	public void save() {
	}
}
