/*
 * Loads one page of a tag's contents for the tag screen by running a FetchRunnable inline. It
 * passes arg1 0, a request to UserService.getTagChannel and a reader that builds ContentChannels.
 * timeStamp and page go to the request unchanged.
 */
package com.ralrebex.qgs.runnable;

import com.ralrebex.qgs.activity.TagInfoActivity;
import com.ralrebex.qgs.model.ContentChannels;
import com.ralrebex.qgs.service.UserService;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * Loads one page of the contents of a tag. The activity's handler gets 11 with the
 * ContentChannels, or 12 when the request or its answer failed.
 */
public class GetChannelRunnable implements BaseRunnable {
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
		// Calling run directly keeps the work on the thread already running this loader; the
		// messages go to activity.handler.
		new FetchRunnable(activity.handler, 0, new Callable<String>() {
			@Override
			public String call() throws Exception {
				return UserService.getService().getTagChannel(activity, tagId, timeStamp, page);
			}
		}, new FetchRunnable.Read() {
			@Override
			public Object read(JSONObject response) throws Exception {
				return ContentChannels.json2ContentChannels(activity, response);
			}
		}).run();
	}

	@Override
	public void save() {
	}
}
