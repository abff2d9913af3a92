/*
 * Shows an activity's rule text and title, and optionally a themed background. It reads the extras
 * id, data, rule and name from the intent. A rule passed in is shown at once. Otherwise
 * GetActionRuleRunnable fetches it on a new thread and posts MSG_HANDLER_SUCCESS_GET_ACTION with
 * an ActionRule, whose description ruleHandler displays. When PreloadData is given, the tile and
 * icon images are loaded from the app's files directory.
 */
package com.ralrebex.qgs.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.model.ActionRule;
import com.ralrebex.qgs.model.PreloadData;
import com.ralrebex.qgs.runnable.GetActionRuleRunnable;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.ContextUtil;

public class ActionRuleActivity extends BaseActivity{
	private TextView textView, title;
	private ImageButton back;
	private String rule, mActiveId,mActivityName, outputDirectory;
	private PreloadData mData;
	private RelativeLayout layout;
	private ImageView imageViewIcon;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and can update
	 * the TextView.
	 */
	private Handler ruleHandler = new Handler(){	
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case Constants.MSG_HANDLER_SUCCESS_GET_ACTION:
				ActionRule rule = (ActionRule)msg.obj;
				setRuleText(rule.description);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule_view);
		findView();
		setListener();
		init();
	}
	
	@Override
	public void findView() {
		back = (ImageButton)findViewById(R.id.activity_ib_back);
		textView = (TextView)findViewById(R.id.rule_text);
		layout = (RelativeLayout)findViewById(R.id.relativelayout_main);
		imageViewIcon = (ImageView)findViewById(R.id.imageview_bg_icon);
		title = (TextView)findViewById(R.id.activity_tv_title);
	}

	@Override
	public void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void init() {
		// Root under which templet folders are looked up in initBg.
		outputDirectory = "" + getFilesDir().getAbsolutePath();
		mActiveId = getIntent().getStringExtra("id");
		mData = (PreloadData)getIntent().getSerializableExtra("data");
		rule = getIntent().getStringExtra("rule");
		mActivityName = getIntent().getStringExtra("name");
		if( mData != null )
			initBg();
		// With no rule extra, the text arrives later through ruleHandler.
		if(rule == null){
			Thread t = new Thread(new GetActionRuleRunnable(this, mActiveId, ruleHandler));
			t.start();
		}else{
			setRuleText(rule);
		}
		title.setText(mActivityName);
	}
	
	void setRuleText(String rule){
		// An empty rule leaves the TextView's existing text in place.
		if( rule.length() > 0 )
			textView.setText(rule);
	}
	
	private void initBg(){
		// The path is <files dir>/<templet_id>/<file_name>/templet_tile.png, and the icon uses
		// templet_icon.png in the same folder.
		Bitmap bitmapTile = ActionActivity.getImageFromFiles(outputDirectory+"/"+mData.templet_id+"/"+mData.file_name+"/templet_tile.png");
		Bitmap bitmapIcon = ActionActivity.getImageFromFiles(outputDirectory+"/"+mData.templet_id+"/"+mData.file_name+"/templet_icon.png");
		// The tile is repeated over the layout through ContextUtil.getRepeatBg. A missing image
		// skips only its own step.
		if(bitmapTile != null)
			layout.setBackgroundDrawable( ContextUtil.getRepeatBg(this, bitmapTile));
		if( bitmapIcon != null )
			imageViewIcon.setImageBitmap(bitmapIcon);
	}
}
