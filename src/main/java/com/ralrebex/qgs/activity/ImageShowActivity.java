/*
 * Shows one tag's picture and lets the user toggle its favourite or save the picture. A favourite
 * toggle goes through a new InfomationStream. Saving runs on a background thread that reads the
 * image bytes with ImageUtil.read and writes them into the save folder. Both paths report back as
 * handler messages, which runInUI turns into toasts. Pressing back returns the tag so that the
 * caller can pick up its favourite state.
 */
package com.ralrebex.qgs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.debug.Console;
import com.ralrebex.qgs.model.TVColumnInfoTag;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.FileUtil;
import com.ralrebex.qgs.util.ImageUtil;
import com.ralrebex.qgs.widget.InfomationStream;
import com.ralrebex.qgs.widget.RalrebexToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The picture of a live tag ("intent_name_tag_info_item", of column "intent_name_column_id") with its
 * favourite state; the tag can be made a favourite or not, and the picture saved into the save
 * folder. Back returns RESULT_CODE_IMAGE_SHOW with the tag.
 */
public class ImageShowActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ImageShowActivity";
	private ImageView image;
	private ImageView favState;
	private View fav;
	private View download;
	private TVColumnInfoTag tag;
	/**
	 * The column the tag belongs to; it is passed to changeFavourite along with the tag.
	 */
	private String columnId;
	private RalrebexToast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_show);
		findView();
		setListener();
		init();
	}

	public void findView() {
		image = (ImageView) findViewById(R.id.image_show_image);
		favState = (ImageView) findViewById(R.id.image_show_favstate);
		fav = findViewById(R.id.image_show_fav);
		download = findViewById(R.id.image_show_download);
	}

	public void setListener() {
		fav.setOnClickListener(this);
		download.setOnClickListener(this);
	}

	public void init() {
		toast = new RalrebexToast(this);
		tag = (TVColumnInfoTag) getIntent().getSerializableExtra(Constants.INTENT_NAME_TAG_INFO_ITEM);
		columnId = getIntent().getStringExtra(Constants.INTENT_NAME_COLUMN_ID);
		ImageUtil.getInstance().setImage(this, handler, image, tag.img);
		// The star starts from the isFav flag the tag arrived with.
		favState.setImageResource(tag.isFav ? R.drawable.bt_column_fav_yes : R.drawable.bt_column_fav_no);
	}

	public void onClick(View v) {
		if (v == fav) {
			// favState is passed so that the change can update the star image.
			new InfomationStream(this, handler).changeFavourite(columnId, tag, favState);
		} else {
			// Any click other than the star comes from the download view.
			final String url = tag.img;
			new Thread(new Runnable() {

				@Override
				public void run() {
					File file = null;
					try {
						byte[] data = ImageUtil.read(ImageShowActivity.this, url);
						// Nothing is written when the read returns null or the folder cannot be
						// created; file then stays null and the failure message is sent.
						if (data != null && FileUtil.createRalreBexTVFolder(ImageShowActivity.this)) {
							// The file name is the part of the URL after its last slash, so a URL
							// ending in "/a/b.jpg" is saved as "b.jpg". With no slash, lastIndexOf
							// gives -1 and the whole URL is used.
							file = new File(FileUtil.getFolder(ImageShowActivity.this, Constants.RALREBEX_TV_SAVE_PATH),
									url.substring(url.lastIndexOf('/') + 1));
							FileOutputStream out = new FileOutputStream(file);
							out.write(data);
							out.close();
						}
					} catch (Exception e) {
						Console.printStackTrace(e);
						// Reset so that an error after the File was created still reports failure.
						file = null;
					}
					Console.d(TAG, "save " + url + " -> " + file);
					// The outcome goes through the handler because the toast has to be shown on
					// the UI thread.
					handler.sendEmptyMessage(file != null ? Constants.MSG_HANDLER_DOWNLOAD_FINISH
							: Constants.MSG_HANDLER_DOWNLOAD_IMAGE_FAILED);
				}
			}).start();
		}
	}

	@Override
	public void runInUI(Message msg) {
		switch (msg.what) {
		case Constants.MSG_HANDLER_SUCCESS_GET_DATA:
		case Constants.MSG_HANDLER_FAILED_GET_DATA:
			InfomationStream.favouriteChanged(this, toast, msg);
			break;
		case Constants.MSG_HANDLER_DOWNLOAD_FINISH:
			toast.showToast(getString(R.string.ralrebex_baocun_success));
			break;
		case Constants.MSG_HANDLER_DOWNLOAD_IMAGE_FAILED:
			toast.showToast("保存失败，请稍后再试");
			break;
		default:
			super.runInUI(msg);
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed, which finishes the activity.
		setResult(Constants.RESULT_CODE_IMAGE_SHOW, new Intent().putExtra(Constants.INTENT_NAME_TAG_INFO_ITEM, tag));
		super.onBackPressed();
	}
}
