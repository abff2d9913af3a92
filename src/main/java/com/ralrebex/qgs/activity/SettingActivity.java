/*
 * Settings screen: restores two preference-backed switches, then routes every click through one
 * onClick. That method saves switch states, logs an event through LogRecord, and opens the offer,
 * about or privacy screens, a share dialog, the market listing or a feedback dialog. On submit,
 * the feedback path starts a SendFeedRunnable thread and leaves closing to the handler, which
 * cancels the dialog kept in the dialog field. showInputMethod toggles the soft keyboard after a
 * delay, so it is called on opening and on each way of closing the dialog to keep the keyboard in
 * step. onCreate runs findView first because init and setListener both use the fields it fills.
 */
package com.ralrebex.qgs.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.runnable.SendFeedRunnable;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.LogRecord;
import com.ralrebex.qgs.util.PreferenceUtil;
import com.ralrebex.qgs.widget.RalrebexToast;
import com.ralrebex.qgs.widget.ShareDialog;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox checkBoxNotify;
    private CheckBox checkBoxSound;
    private Button btnOffer;
    private Button btnAbout;
    private Button btnShare;
    private Button btnComment;
    private Button btnFeedback;
    private Button btnPrivacy;
    private ImageButton back;
    /**
     * Holds the most recently built feedback dialog; creatDialog replaces it on each open, and the
     * handler cancels only this one.
     */
    private Dialog dialog;
    /**
     * Built lazily on the first share click and reused afterwards, so onActivityResult passes
     * results to the same instance the user sees.
     */
    private ShareDialog mShareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.setting);
        findView();
        init();
        setListener();
    }

    @Override
    public void findView() {
        checkBoxNotify = (CheckBox) findViewById(R.id.checkbox_setting_notify);
        checkBoxSound = (CheckBox) findViewById(R.id.checkbox_setting_sound);
        btnOffer = (Button) findViewById(R.id.setting_offer);
        btnAbout = (Button) findViewById(R.id.setting_about);
        btnShare = (Button) findViewById(R.id.setting_share);
        btnComment = (Button) findViewById(R.id.setting_comment);
        btnFeedback = (Button) findViewById(R.id.setting_feedback);
        btnPrivacy = (Button) findViewById(R.id.setting_privacy);
        back = (ImageButton) findViewById(R.id.setting_back);
    }

    @Override
    public void setListener() {
        checkBoxNotify.setOnClickListener(this);
        checkBoxSound.setOnClickListener(this);
        btnOffer.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        btnFeedback.setOnClickListener(this);
        btnPrivacy.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    /**
     * Reads the switch states under the same keys onClick writes; with nothing saved yet, both
     * switches start checked.
     */
    @Override
    public void init() {
        // 获取通知开关按钮状态
        checkBoxNotify.setChecked(PreferenceUtil.getInstance(this).getBoolean(
                "key_notify_check", true));
        // 获取声音开关按钮状态
        checkBoxSound.setChecked(PreferenceUtil.getInstance(this).getBoolean(
                "key_sound_check", true));
    }

    @Override
    public void onClick(View v) {
        // One listener serves all nine views, so the branch is chosen by view id; an id with no
        // case does nothing.
        switch (v.getId()) {
            case R.id.setting_back:
                finish();
                break;
            // 通知开关按钮
            case R.id.checkbox_setting_notify:
                // A CheckBox has already flipped its checked state when the click arrives, so
                // isChecked gives the new value, which is saved and then logged as "1" or "0".
                PreferenceUtil.getInstance(this).putBoolean(
                        "key_notify_check",
                        ((CheckBox) v).isChecked());
                LogRecord.getInstance(SettingActivity.this)
                        .setLogData(
                                SettingActivity.this,
                                "44",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                ((CheckBox) v).isChecked() ? "1" : "0");
                break;
            // 声音开关按钮
            case R.id.checkbox_setting_sound:
                PreferenceUtil.getInstance(this).putBoolean(
                        "key_sound_check",
                        ((CheckBox) v).isChecked());
                LogRecord.getInstance(SettingActivity.this)
                        .setLogData(
                                SettingActivity.this,
                                "45",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                ((CheckBox) v).isChecked() ? "1" : "0");
                break;
            // 换积分
            case R.id.setting_offer:
                LogRecord.getInstance(SettingActivity.this).setLogData(
                        SettingActivity.this, "46", "",
                        "", "", "", "", "", "", "");
                Intent intent = new Intent(SettingActivity.this,
                        SettingAppOfferActivity.class);
                startActivity(intent);
                break;
            // 关于
            case R.id.setting_about:
                LogRecord.getInstance(SettingActivity.this).setLogData(
                        SettingActivity.this, "47", "",
                        "", "", "", "", "", "", "");
                Intent intent1 = new Intent(SettingActivity.this,
                        SettingAboutActivity.class);
                startActivity(intent1);
                break;
            // 分享
            case R.id.setting_share:
                LogRecord.getInstance(SettingActivity.this).setLogData(
                        SettingActivity.this, "51", "", "",
                        "", "", "", "", "", "");

                // The dialog is created once and kept; refreshDialog runs after show on every
                // click, with the share text from resources.
                if (mShareDialog == null) {
                    mShareDialog = new ShareDialog(SettingActivity.this);
                }
                mShareDialog.show();
                mShareDialog.refreshDialog(this.getString(R.string.share_content));
                break;
            // 评论
            case R.id.setting_comment:
                LogRecord.getInstance(SettingActivity.this).setLogData(
                        SettingActivity.this, "53", "",
                        "", "", "", "", "", "", "");
                // Tries the market: scheme first; when no installed app handles it, startActivity
                // throws ActivityNotFoundException and the same listing opens as an https page, so
                // package p gives details?id=p either way.
                try {
                    Intent i2 = new Intent(Intent.ACTION_VIEW);
                    i2.setData(Uri.parse("market://details?id="
                            + getPackageName()));
                    startActivity(i2);
                } catch (ActivityNotFoundException a) {

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://market.android.com/details?id="
                            + getPackageName()));
                    startActivity(i);
                }
                break;
            // 反馈意见
            case R.id.setting_feedback:
                LogRecord.getInstance(SettingActivity.this).setLogData(
                        SettingActivity.this, "56", "",
                        "", "", "", "", "", "", "");
                // creatDialog builds a new dialog on every click, and the keyboard toggle follows
                // so typing can start without a tap.
                creatDialog().show();
                showInputMethod();
                break;
            // 隐私协议
            case R.id.setting_privacy:
                LogRecord.getInstance(SettingActivity.this).setLogData(
                        SettingActivity.this, "57", "",
                        "", "", "", "", "", "", "");
                Intent intent2 = new Intent(SettingActivity.this,
                        SettingPrivacyagreementActivity.class);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Static helper that hands body and title to the system chooser as an ACTION_SEND intent of
     * the given MIME type; the chooser title comes from resources, and the given context must be
     * able to start activities.
     */
    public static void sendOther(Context context, String body, String type,
            String title) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // 设置分享的内容的时候要设置一下分享内容的type，纯文本是"text/plain"
        shareIntent.setType(type);
        // 设置分享的标题，一般会出现在Email的Subject
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        // 设置分享的内容，这是要分享的实质性的东西，可以是文本也可以是Uri，如果是图片的话就要用到Uri
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);
        shareIntent.setType(type);

        // 设置选择分享目的地时的标题
        context.startActivity(Intent.createChooser(shareIntent,
        		context.getText(R.string.ralrebex_share_title)));
    }

    /**
     * Inflates the feedback layout into a fresh dialog and wires both buttons to one listener that
     * holds this dialog and its text field. It stores the dialog in the field so the handler can
     * close it later.
     */
    private Dialog creatDialog() {
        dialog = new Dialog(this, R.style.comment_send_dialog);
        dialog.setContentView(R.layout.dialog_feedback);
        Button btnCannel = (Button) dialog.findViewById(R.id.feedback_btnleft);
        Button btnOk = (Button) dialog.findViewById(R.id.feedback_btnright);
        EditText editText = (EditText) dialog
                .findViewById(R.id.feedback_edittext);
        FeeedbackSubmitDialogOnClickListener fListener = new FeeedbackSubmitDialogOnClickListener(
                dialog, editText);
        btnCannel.setOnClickListener(fListener);
        btnOk.setOnClickListener(fListener);
        // The hint is shown with four leading spaces in front of the resource text.
        editText.setHint("    " + getText(R.string.ralrebex_setting_dialog_hint));
        return dialog;
    }

    /**
     * Being an inner class, it reaches the activity's handler and showInputMethod; it keeps its
     * own references to the dialog and text box it was built with.
     */
    class FeeedbackSubmitDialogOnClickListener implements View.OnClickListener {
        Dialog dialog;
        EditText edittext;

        public FeeedbackSubmitDialogOnClickListener(Dialog dialog,
                EditText edittext) {
            this.dialog = dialog;
            this.edittext = edittext;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
            case R.id.feedback_btnright:
                // Whitespace-only text counts as empty: "   " trims to "" and only shows the
                // toast, leaving the dialog open and the button enabled.
                String content = edittext.getText().toString();
                RalrebexToast toast = new RalrebexToast(getActivity());
            	if("".equals(content.trim())){
            		toast.showToast(getText(R.string.ralrebex_input_none).toString());
            	}else {
            		//send feedback to server
                    // This branch leaves the dialog open; the handler cancels it and tells the
                    // result on message 48 or 49. The button is off until then, so it sends once.
                    view.setEnabled(false);
                    Thread mThread = new Thread(new SendFeedRunnable(SettingActivity.this, content));
                    mThread.start();
				}
                break;

            // Cancel closes at once without sending, then toggles the keyboard back, mirroring the
            // toggle made when the dialog opened.
            case R.id.feedback_btnleft:
                dialog.cancel();
                showInputMethod();
                break;
            }
        }
    }

    /**
     * toggleSoftInput flips the keyboard rather than setting it, so open and close calls must come
     * in pairs; the 500 ms delay runs on the handler's thread, after the dialog show has been
     * queued.
     */
    private void showInputMethod() {
        handler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views even when the
     * message was sent from a worker thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            // 关闭反馈对话框
            case Constants.MSG_HANDLER_SUCCESS_FEEDBACK:
            case Constants.MSG_HANDLER_FAILED_FEEDBACK:
                // Both results share one branch; only the toast text depends on msg.what.
                new RalrebexToast(getActivity()).showToast(msg.what == Constants.MSG_HANDLER_SUCCESS_FEEDBACK ? "发送成功！" : "发送失败！");
                // The guard makes a late message harmless when the dialog was never built or the
                // user already closed it, and the keyboard then stays as it is.
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    showInputMethod();
                }
                break;

            default:
                break;
            }
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Results reach the share dialog only while it is on screen; the superclass still receives
    	// every result.
    	if(mShareDialog != null && mShareDialog.isShowing())
    		mShareDialog.authResult(requestCode, resultCode, data);
    	super.onActivityResult(requestCode, resultCode, data);
    }
}
