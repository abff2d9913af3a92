package com.ralrebex.qgs.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.debug.Console;

/**
 * The share dialog: the text to share, which the user may change, and a picture of the screen.
 * "Share" hands both to the app the user picks in the system's chooser.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "ShareDialog";
	private Activity activity;
	private EditText editText;
	private ImageView imageView;
	private Bitmap bitmap;

	public ShareDialog(Activity activity) {
		super(activity, R.style.share_dialog);
		this.activity = activity;
		setContentView(R.layout.share_dialog);
		editText = (EditText) findViewById(R.id.edit_input);
		imageView = (ImageView) findViewById(R.id.imageview_bitmap);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
	}

	/** Show body as the text to share. */
	public void refreshDialog(String body) {
		editText.setText(body);
	}

	/** Take a picture of view (as it is drawn now) to share with the text. */
	public void convertViewToBitmap(View view) {
		bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Results of other screens the host receives while the dialog shows. Sharing goes through the
	 * system's chooser, which needs no sign-in here, so there is nothing to take from them.
	 */
	public void authResult(int requestCode, int resultCode, Intent data) {
		Console.d(TAG, "authResult " + requestCode + " " + resultCode);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_share) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, editText.getText().toString());
			String uri = null;
			if (bitmap != null) {
				try {
					// The picture goes to the gallery, so the receiving app can read it by its uri.
					uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
							activity.getString(R.string.app_name), null);
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
			}
			if (uri != null) {
				shareIntent.setType("image/jpeg");
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
			} else {
				shareIntent.setType("text/plain");
			}
			activity.startActivity(Intent.createChooser(shareIntent, activity.getText(R.string.ralrebex_share_title)));
		}
		dismiss();
	}
}
