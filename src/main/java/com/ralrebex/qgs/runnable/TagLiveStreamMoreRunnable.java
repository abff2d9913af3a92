/*
 * Loads the next older tags of the column on the home screen's selected page, paging by the id of
 * the last tag it holds. Success sends the parsed column. Failure sends the column id, so the
 * screen can tell which column failed. Once the request is tried, exactly one message is sent.
 */
package com.ralrebex.qgs.runnable;

import android.os.Message;

import com.ralrebex.qgs.activity.MainActivity;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.TVColumn;
import com.ralrebex.qgs.model.TVColumnInfoTag;
import com.ralrebex.qgs.model.TVColumns;
import com.ralrebex.qgs.service.ColumnService;
import com.ralrebex.qgs.util.Constants;

import org.json.JSONObject;

import java.util.List;

/**
 * Loads the tags older than the last one held by the column of the selected page. The home
 * screen gets 34 with a TVColumn (its id and the tags), or 35 with the column id on failure.
 */
public class TagLiveStreamMoreRunnable implements BaseRunnable {
	private static final String TAG = "TagLiveStreamMoreRunnable";
	private MainActivity activity;
	private TVColumns columns;

	public TagLiveStreamMoreRunnable(MainActivity activity, TVColumns columns) {
		this.activity = activity;
		this.columns = columns;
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
		TVColumn column = columns.columns.get(activity.mAdapter.getPageSelected());
		List<TVColumnInfoTag> tags = column.infoItems.tags.infoList;
		// With no tags held, "-1" is sent as last_id; otherwise the id of the last entry is sent,
		// for example b for tags a, b.
		String lastId = tags.size() > 0 ? tags.get(tags.size() - 1).id : "-1";
		// One Message is filled on either path, and success returns, so it is sent only once.
		Message msg = new Message();
		try {
			String ret = ColumnService.getService().getMoreTags(activity, column.id, lastId);
			JSONObject response = new JSONObject(ret).getJSONObject("Response");
			if (Constants.VALUE_RESULT_CODE_SUCCESS.equals(response.getString("result-code"))) {
				msg.what = Constants.MSG_HANDLER_SUCCESS_COLUMN_LIVE_TAG_MORE;
				msg.obj = TVColumn.json2TVColumn(activity, response);
				activity.handler.sendMessage(msg);
				return;
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		Console.d(TAG, "failed column " + column.id);
		msg.what = Constants.MSG_HANDLER_FAILED_COLUMN_LIVE_TAG_MORE;
		msg.obj = column.id;
		activity.handler.sendMessage(msg);
	}

	@Override
	public void save() {
	}
}
