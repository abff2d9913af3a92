/*
 * Runs one interactive activity screen. init reads the ActionNeededData from the intent, points
 * ActionService at its host and starts loadStatus, whose worker thread posts the parsed
 * ActionStatus through handler to runInUI. runInUI stores it in mStatus, and showStatus rebuilds
 * the content frame as a result card, an option grid, an option list or a score page. Tapping an
 * option calls loadStatus again with that option's id and mStatus.step. The rule, rank and share
 * buttons all read mStatus, so they do nothing until a first status has arrived, and finish clears
 * the host that init set.
 */
package com.ralrebex.qgs.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.ActionNeededData;
import com.ralrebex.qgs.model.ActionOption;
import com.ralrebex.qgs.model.ActionRank;
import com.ralrebex.qgs.model.ActionRankItem;
import com.ralrebex.qgs.model.ActionStatus;
import com.ralrebex.qgs.service.ActionService;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.widget.ShareDialog;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 互动活动: the question of the current step and its options, the result of the option sent,
 * the ranking, share and the rule page. Started by MainActivity with an ActionNeededData
 * (activity id and host) under "data_sent_by_intent"; leaving returns 3012.
 */
public class ActionActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ActionActivity";
	/**
	 * Indexed by option count minus one, so a question with 3 options inflates OPTION_LAYOUTS[2].
	 * Its length of 8 is also the limit above which showStatus falls back to a scrolling list.
	 */
	private static final int[] OPTION_LAYOUTS = { R.layout.one_option_view, R.layout.two_options_view,
			R.layout.three_options_view, R.layout.four_options_view, R.layout.five_options_view,
			R.layout.six_options_view, R.layout.seven_options_view, R.layout.eight_options_view };
	/**
	 * The view ids of the option slots, in order; slot i shows options.get(i), so each layout in
	 * OPTION_LAYOUTS must hold at least as many of these ids as its option count.
	 */
	private static final int[] OPTION_IDS = { R.id.option_1, R.id.option_2, R.id.option_3, R.id.option_4,
			R.id.option_5, R.id.option_6, R.id.option_7, R.id.option_8 };
	private TextView title, errorInfo;
	private FrameLayout content;
	private View waiting;
	/**
	 * Set once in init from the intent extra; every request of this screen reads its mActionId.
	 */
	private ActionNeededData mData;
	/**
	 * Null until the first successful load and replaced by each later one, so step and options
	 * always belong to the latest status received.
	 */
	private ActionStatus mStatus;
	private ShareDialog mShareDialog;
	/**
	 * showRank sets this and showStatus clears it; onBackPressed reads it to choose between
	 * returning to the status and leaving.
	 */
	private boolean isRankShown;

	/**
	 * The template image at absolutePath, or null when the file is missing.
	 */
	public static Bitmap getImageFromFiles(String absolutePath) {
		// The isFile check skips a path that is absent or a directory; decodeFile can still give
		// null for a file that is not an image.
		return new File(absolutePath).isFile() ? BitmapFactory.decodeFile(absolutePath) : null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_activity);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		title = (TextView) findViewById(R.id.activity_tv_title);
		content = (FrameLayout) findViewById(R.id.activity_layout_content);
		waiting = findViewById(R.id.view_action_waiting);
		errorInfo = (TextView) findViewById(R.id.view_action_error_info);
	}

	@Override
	public void setListener() {
		findViewById(R.id.activity_ib_back).setOnClickListener(this);
		findViewById(R.id.activity_ib_rule).setOnClickListener(this);
		findViewById(R.id.activity_ib_rank).setOnClickListener(this);
		findViewById(R.id.activity_ib_share).setOnClickListener(this);
		errorInfo.setOnClickListener(this);
	}

	@Override
	public void init() {
		mData = (ActionNeededData) getIntent().getSerializableExtra("data_sent_by_intent");
		// Every ActionService call of this screen goes to the activity's own host.
		ActionService.setmActionHostUrl(mData.mActionHostUrl);
		// Tells receivers of OPEN_ACTION_ACTIVITY that this screen opened; nothing here waits for
		// an answer.
		sendBroadcast(new Intent(Constants.OPEN_ACTION_ACTIVITY));
		// A null option and step ask for the current state without answering anything.
		loadStatus(null, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_ib_back:
			onBackPressed();
			break;
		case R.id.view_action_error_info:
		case R.id.result_layout:
			// Both the error view and the result card reload the state without an answer, which
			// moves a shown result on to the next question.
			loadStatus(null, null);
			break;
		case R.id.activity_ib_rule:
			if (mStatus != null) {
				Intent i = new Intent(this, ActionRuleActivity.class);
				i.putExtra("id", mData.mActionId);
				i.putExtra("data", mStatus.preload);
				i.putExtra("name", mStatus.name);
				startActivity(i);
			}
			break;
		case R.id.activity_ib_rank:
			if (mStatus != null) {
				loadRank();
			}
			break;
		case R.id.activity_ib_share:
			if (mStatus != null) {
				share();
			}
			break;
		default:
			// Any other clicked view is an option slot set up by showStatus, whose tag holds its
			// ActionOption; its id goes out as the answer of the current step.
			ActionOption option = (ActionOption) v.getTag();
			loadStatus(option.id, mStatus.step);
			break;
		}
	}

	/**
	 * Loads the activity's state off the UI thread; with an option, sends it as the answer of the
	 * step. Posts 100 (ActionStatus), or 101 (load) / 104 (answer) on failure.
	 */
	private void loadStatus(final String optionId, final String step) {
		waiting.setVisibility(View.VISIBLE);
		errorInfo.setVisibility(View.GONE);
		new Thread() {
			public void run() {
				// The failure code is chosen up front from whether an answer is being sent, so a
				// failed plain load shows the error view while a failed answer only toasts;
				// success overwrites what.
				Message msg = handler.obtainMessage(optionId == null ? Constants.MSG_HANDLER_FAILED_GET_ACTION
						: Constants.MSG_HANDLER_FAILED_ACTION_SUBMIT_ANSWER);
				try {
					JSONObject response = response(ActionService.getService().getActionStatus(ActionActivity.this,
							mData.mActionId, null, optionId, step));
					// response is null when the result code is not success, which leaves the
					// failure code in msg.
					if (response != null) {
						msg.what = Constants.MSG_HANDLER_SUCCESS_GET_ACTION;
						msg.obj = ActionStatus.json2ActionStatus(ActionActivity.this, response);
					}
				} catch (Exception e) {
					// Network and JSON exceptions end here too, so exactly one message is sent per
					// call.
					Console.printStackTrace(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The ranking of this activity, or of all activities of its item when it has one.
	 * Posts 11 (ActionRank) or 12.
	 */
	private void loadRank() {
		waiting.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage(Constants.MSG_HANDLER_FAILED_GET_DATA);
				try {
					ActionService service = ActionService.getService();
					// An empty itemId selects the ranking of this activity; otherwise the item's
					// ranking is asked for, with 1 passed as its last argument.
					JSONObject response = response(mStatus.itemId.length() == 0
							? service.getActionRank(ActionActivity.this, mData.mActionId)
							: service.getUserActivityRank(ActionActivity.this, mStatus.itemId, 1));
					if (response != null) {
						msg.what = Constants.MSG_HANDLER_SUCCESS_GET_DATA;
						msg.obj = ActionRank.json2ActionRank(ActionActivity.this, response);
					}
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Tells the server of the share, then posts 102, or 103 on failure.
	 */
	private void share() {
		new Thread() {
			public void run() {
				// The failure code stays unless the server accepts the share, so the share dialog
				// opens only after a success code.
				int what = Constants.MSG_HANDLER_FAILED_ACTION_SHARE;
				try {
					if (response(ActionService.getService().ActionShare(ActionActivity.this, mData.mActionId, null,
							mStatus.step)) != null) {
						what = Constants.MSG_HANDLER_SUCCESS_ACTION_SHARE;
					}
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
				handler.sendEmptyMessage(what);
			}
		}.start();
	}

	/**
	 * The "Response" of a server answer when its result code is "0", else null.
	 */
	private static JSONObject response(String ret) throws Exception {
		// Expects the body as an object under KEY_RESPONSE; non-JSON text or a missing key throws,
		// and every caller counts that as a failure.
		JSONObject response = new JSONObject(ret).getJSONObject(Constants.KEY_RESPONSE);
		return Constants.VALUE_RESULT_CODE_SUCCESS.equals(response.getString(Constants.KEY_RESULTE_CODE)) ? response
				: null;
	}

	@Override
	public void runInUI(Message msg) {
		// The base class sees every message first, before this screen's own cases.
		super.runInUI(msg);
		switch (msg.what) {
		case Constants.MSG_HANDLER_SUCCESS_GET_ACTION:
			waiting.setVisibility(View.GONE);
			mStatus = (ActionStatus) msg.obj;
			showStatus();
			break;
		case Constants.MSG_HANDLER_FAILED_GET_ACTION:
			waiting.setVisibility(View.GONE);
			errorInfo.setVisibility(View.VISIBLE);
			break;
		case Constants.MSG_HANDLER_FAILED_ACTION_SUBMIT_ANSWER:
			waiting.setVisibility(View.GONE);
			Toast.makeText(this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
			break;
		case Constants.MSG_HANDLER_SUCCESS_GET_DATA:
			waiting.setVisibility(View.GONE);
			showRank((ActionRank) msg.obj);
			break;
		case Constants.MSG_HANDLER_FAILED_GET_DATA:
			waiting.setVisibility(View.GONE);
			Toast.makeText(this, "排行榜加载失败", Toast.LENGTH_SHORT).show();
			break;
		case Constants.MSG_HANDLER_SUCCESS_ACTION_SHARE:
			// The dialog is created on the first successful share and reused afterwards.
			if (mShareDialog == null) {
				mShareDialog = new ShareDialog(this);
			}
			mShareDialog.show();
			// The share text fills action_share's format with the app name, the activity name and
			// the total score, in that order.
			mShareDialog.refreshDialog(String.format(getString(R.string.action_share), getString(R.string.app_name),
					mStatus.name, mStatus.totalScore));
			// Hands the whole main layout, showing whatever status or ranking is on screen now, to
			// the dialog to be turned into a bitmap.
			mShareDialog.convertViewToBitmap(findViewById(R.id.activity_layout_main));
			break;
		case Constants.MSG_HANDLER_FAILED_ACTION_SHARE:
			Toast.makeText(this, R.string.share_error, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * The result of the option just sent, else the question of the step on the layout for its
	 * number of options, else (nothing to answer) the score.
	 */
	private void showStatus() {
		ActionStatus s = mStatus;
		// Any status redraw leaves ranking mode, so Back then finishes the screen.
		isRankShown = false;
		title.setText(s.name);
		// inflate with content as its root attaches the new layout to content and returns content
		// itself, so each findViewById below searches inside the frame.
		content.removeAllViews();
		// A result takes precedence over options: after an answer the result card stays until it
		// is tapped and the state reloaded.
		if (s.result != null) {
			// Only the exact style "round" picks the round card; any other value, null included,
			// gets the rectangular one.
			View v = getLayoutInflater().inflate("round".equals(s.style) ? R.layout.result_round_view
					: R.layout.result_rect_view, content);
			text(v, R.id.result_text, getString(s.result.correct ? R.string.action_answer_correct
					: R.string.action_answer_error));
			text(v, R.id.score_thistime, "本题得分：" + s.result.score);
			text(v, R.id.score_total, "总分：" + s.totalScore);
			v.findViewById(R.id.result_layout).setOnClickListener(this);
		} else if (s.options.size() > OPTION_LAYOUTS.length) {
			View v = getLayoutInflater().inflate(R.layout.list_options_view, content);
			text(v, R.id.title_text, s.question);
			List<String> names = new ArrayList<String>();
			for (ActionOption option : s.options) {
				names.add(option.name);
			}
			ListView list = (ListView) v.findViewById(R.id.options_list);
			list.setAdapter(new ArrayAdapter<String>(this, R.layout.option_view, R.id.option_name, names));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Reads mStatus at tap time; a new status always rebuilds this list, so
					// position still matches the options it was built from.
					loadStatus(mStatus.options.get(position).id, mStatus.step);
				}
			});
		} else if (s.options.size() > 0) {
			// For 1 to 8 options, e.g. 5, inflates OPTION_LAYOUTS[4] and fills option_1 to
			// option_5; onClick reads each ActionOption back from its tag.
			View v = getLayoutInflater().inflate(OPTION_LAYOUTS[s.options.size() - 1], content);
			text(v, R.id.title_text, s.question);
			for (int i = 0; i < s.options.size(); i++) {
				TextView option = (TextView) v.findViewById(OPTION_IDS[i]);
				option.setText(s.options.get(i).name);
				option.setTag(s.options.get(i));
				option.setOnClickListener(this);
			}
		} else {
			// With no result and no options, status 1 shows the not-started text and any other
			// status shows the total score.
			View v = getLayoutInflater().inflate(R.layout.action_default, content);
			text(v, R.id.textview_action_default_score, s.status == 1 ? "互动活动尚未开始"
					: "本次活动得分：" + s.totalScore);
		}
	}

	/**
	 * The ranking: this user's place above the rows.
	 */
	private void showRank(ActionRank rank) {
		isRankShown = true;
		content.removeAllViews();
		View v = getLayoutInflater().inflate(R.layout.current_rank_view, content);
		// Inflated without a parent so it can be handed to the list as a header view.
		View header = getLayoutInflater().inflate(R.layout.current_rank_header, null);
		// An empty myRank means the user is not ranked, and the score is then left out.
		text(header, R.id.current_rank, rank.myRank.length() == 0 ? "您暂未上榜"
				: "我的排名：第" + rank.myRank + "名  得分：" + rank.myScore);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (ActionRankItem item : rank.rankList) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("rank", item.rank);
			row.put("nickname", item.nickname);
			row.put("score", item.score);
			rows.add(row);
		}
		ListView list = (ListView) v.findViewById(R.id.listView_current_rank);
		// Added before setAdapter, as older Android versions require, and as not selectable so
		// taps on it are ignored.
		list.addHeaderView(header, null, false);
		// The keys rank, nickname and score map in order onto the three text views of each row.
		list.setAdapter(new SimpleAdapter(this, rows, R.layout.current_rank_item, new String[] { "rank", "nickname",
				"score" }, new int[] { R.id.top_index, R.id.top_name, R.id.top_total }));
	}

	private static void text(View parent, int id, String text) {
		((TextView) parent.findViewById(id)).setText(text);
	}

	@Override
	public void onBackPressed() {
		// Back leaves the ranking for the activity first.
		if (isRankShown) {
			// Returns to the last loaded status without a new request.
			showStatus();
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		// Every exit through finish, Back included, sets this result and clears the host that init
		// set.
		setResult(Constants.RESULT_CODE_FINISH_ACTION_ACTIVITY);
		ActionService.clearmActionHostUrl();
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Sign-in results of the share dialog.
		if (mShareDialog != null && mShareDialog.isShowing()) {
			mShareDialog.authResult(requestCode, resultCode, data);
		}
	}
}
