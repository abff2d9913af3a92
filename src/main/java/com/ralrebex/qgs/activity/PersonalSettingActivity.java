/*
 * Edits the user's profile in a form of eight fields. Two parallel arrays tie each on-screen field
 * to its server name by index: reading fills fields[i] from FIELD_NAMES[i], and saving sends the
 * fields back as name, value pairs. Both the read and the save go through request on a background
 * thread and return to runInUI, where arg1 tells them apart. An arg1 of 0 fills the form; 1
 * updates the nickname locally and closes. Sex, birthday and address open dialogs when tapped.
 */
package com.ralrebex.qgs.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.runnable.FetchRunnable;
import com.ralrebex.qgs.service.UserService;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.PreferenceUtil;
import com.ralrebex.qgs.widget.RalrebexToast;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * 个人资料: 从服务器读出, 修改后保存. 保存成功时更新账号的昵称并返回 3009.
 */
public class PersonalSettingActivity extends BaseActivity implements View.OnClickListener {

	/** 界面上的字段和服务器上的字段名. */
	private static final int[] FIELD_IDS = { R.id.edt_name, R.id.txt_sex, R.id.txt_birth, R.id.edt_email,
			R.id.edt_realname, R.id.edt_cardnum, R.id.txt_address, R.id.edt_postalcode };
	/**
	 * Must keep the same length and order as FIELD_IDS, because index i of one array is paired
	 * with index i of the other. Index 0 is the nickname, 1 sex, 2 birthday and 6 address.
	 */
	private static final String[] FIELD_NAMES = { "nick_name", "sex", "birthday", "email", "real_name", "card_num",
			"address", "postal_code" };
	private static final String[] SEXES = { "男", "女" };

	private View imBack;
	private View btnOk;
	private View waiting;
	private View errorInfo;
	private View scrollView;
	private TextView txtUserId;
	/**
	 * Filled in findView and sized from FIELD_IDS, so it lines up with FIELD_NAMES only while the
	 * two arrays match.
	 */
	private TextView[] fields = new TextView[FIELD_IDS.length];
	private RalrebexToast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		imBack = findViewById(R.id.personal_info_back);
		btnOk = findViewById(R.id.personal_info_ok);
		waiting = findViewById(R.id.view_personal_info_waiting);
		errorInfo = findViewById(R.id.view_personal_info_error_info);
		scrollView = findViewById(R.id.scrollview_personal_info);
		txtUserId = (TextView) findViewById(R.id.personal_info_userid);
		for (int i = 0; i < FIELD_IDS.length; i++) {
			fields[i] = (TextView) findViewById(FIELD_IDS[i]);
		}
	}

	@Override
	public void setListener() {
		imBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		errorInfo.setOnClickListener(this);
		// Indexes 1, 2 and 6 are the sex, birthday and address fields, which are edited through
		// dialogs.
		fields[1].setOnClickListener(this);
		fields[2].setOnClickListener(this);
		fields[6].setOnClickListener(this);
	}

	@Override
	public void init() {
		toast = new RalrebexToast(this);
		load();
	}

	private void load() {
		waiting.setVisibility(View.VISIBLE);
		errorInfo.setVisibility(View.GONE);
		// An arg1 of 0 makes request call getUserInfo and makes runInUI fill the form.
		request(0, null);
	}

	/**
	 * 读出 (arg1 0) 或保存 (arg1 1) 个人资料, 成功发 11 带 Response, 失败发 12.
	 */
	private void request(int arg1, String[] nameValues) {
		UserService service = UserService.getService();
		new Thread(new FetchRunnable(handler, arg1, new Callable<String>() {
			@Override
			public String call() throws Exception {
				// The caller's arg1 picks the service call, and the same arg1 comes back in the
				// reply, which is how runInUI tells a read from a save.
				return arg1 == 0 ? service.getUserInfo(PersonalSettingActivity.this)
						: service.saveUserInfo(PersonalSettingActivity.this, nameValues);
			}
		}, FetchRunnable.RESPONSE)).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_info_back:
			finish();
			break;
		case R.id.view_personal_info_error_info:
			load();
			break;
		case R.id.personal_info_ok:
			save();
			break;
		case R.id.txt_sex:
			new AlertDialog.Builder(this).setTitle(R.string.ralrebex_person_sex)
					.setItems(SEXES, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is an index into SEXES, so the field receives the chosen
							// label.
							fields[1].setText(SEXES[which]);
						}
					}).show();
			break;
		case R.id.txt_birth:
			// For a value of the form year-month-day, the added dashes only create trailing empty
			// parts, which split drops, leaving year, month and day.
			String[] ymd = (fields[2].getText() + "--").split("-");
			DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// Picker months start at 0, so one is added. Each part is zero-padded, so
					// month index 0 is written as 01 and day 5 as 05.
					fields[2].setText(String.format("%04d-%02d-%02d", year, month + 1, day));
				}
			};
			try {
				// The month is turned back into the picker's 0-based form.
				new DatePickerDialog(this, listener, Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1,
						Integer.parseInt(ymd[2])).show();
			} catch (NumberFormatException e) {
				// A value that does not parse opens the picker at the fixed default of year 1990,
				// first month, day 1.
				new DatePickerDialog(this, listener, 1990, 0, 1).show();
			}
			break;
		case R.id.txt_address:
			final View content = getLayoutInflater().inflate(R.layout.person_address, null);
			final EditText edtAddress = (EditText) content.findViewById(R.id.person_address_edt);
			// The dialog starts from the current address, and only OK copies the edit back, so
			// cancel leaves the field unchanged.
			edtAddress.setText(fields[6].getText());
			new AlertDialog.Builder(this).setTitle(R.string.ralrebex_person_address).setView(content)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							fields[6].setText(edtAddress.getText());
						}
					}).setNegativeButton(R.string.cancel, null).show();
			break;
		}
	}

	private void save() {
		// The nickname may not be blank; because of trim, a name of only spaces counts as blank.
		if (fields[0].getText().toString().trim().length() == 0) {
			toast.showToast(getString(R.string.ralrebex_person_null));
			return;
		}
		// The layout is name, value, name, value, with 16 entries in all. For example,
		// nameValues[0] is "nick_name" and nameValues[1] is the trimmed nickname.
		String[] nameValues = new String[FIELD_NAMES.length * 2];
		for (int i = 0; i < FIELD_NAMES.length; i++) {
			nameValues[2 * i] = FIELD_NAMES[i];
			nameValues[2 * i + 1] = fields[i].getText().toString().trim();
		}
		// Disabled so that a second tap cannot start another save; it is enabled again only when
		// the save fails.
		btnOk.setEnabled(false);
		request(1, nameValues);
	}

	@Override
	public void runInUI(Message msg) {
		switch (msg.what) {
		case Constants.MSG_HANDLER_SUCCESS_GET_DATA:
			JSONObject res = (JSONObject) msg.obj;
			if (msg.arg1 == 0) {
				waiting.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				// optString gives "" for a missing field, so absent values show as empty.
				txtUserId.setText(res.optString("user_id"));
				for (int i = 0; i < FIELD_NAMES.length; i++) {
					fields[i].setText(res.optString(FIELD_NAMES[i]));
				}
			} else {
				// The nickname is taken from the form, not from the server's reply.
				String nickName = fields[0].getText().toString().trim();
				application.account.nickName = nickName;
				PreferenceUtil.getInstance(this).putString("key_nickname", nickName);
				setResult(Constants.RESULT_CODE_ACCOUNT_INFO);
				finish();
			}
			break;
		case Constants.MSG_HANDLER_FAILED_GET_DATA:
			if (msg.arg1 == 0) {
				waiting.setVisibility(View.GONE);
				errorInfo.setVisibility(View.VISIBLE);
			} else {
				// Unlike a read failure, which shows the retry view, a save failure keeps the form
				// and enables OK again.
				btnOk.setEnabled(true);
				toast.showToast("保存失败");
			}
			break;
		default:
			super.runInUI(msg);
		}
	}
}
