package com.ralrebex.qgs.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrebex.qgs.R;
import com.ralrebex.qgs.model.GroupColumnInfoTagIntent;
import com.ralrebex.qgs.util.Constants;
import com.ralrebex.qgs.util.Dates;
import com.ralrebex.qgs.util.LogRecord;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VideoViewActivity extends Activity {
    private String pathUri;
    private TextView textViewLoading;
    /**
     * Runs on the main thread; the prepared callback reaches the loading label through it after a
     * delay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Constants.MSG_HANDLER_VIDEO_READY: // 加载视频成功后5秒去掉等待view
                textViewLoading.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        }
    };
    /**
     * Layout mode reapplied on each configuration change; nothing here changes it from 0.
     */
    private int mLayout = 0;
    private GroupColumnInfoTagIntent mGroupColumnInfoTagIntent;
    private int mFrom;
    private VideoView mVideoView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Nothing else is set up unless the decoder check passes, so mVideoView can stay null;
        // onConfigurationChanged checks for that.
        if (LibsChecker.checkVitamioLibs(this, R.string.init_decoders, R.raw.libarm)) {
            setContentView(R.layout.videoview);
            pathUri = getIntent().getStringExtra("intent_name_url_video");
            // A missing or empty URL only shows a toast; the activity stays open with no player.
            if (pathUri != null && !"".equals(pathUri)) {
                mVideoView = (VideoView) findViewById(R.id.surface_view);
                mVideoView.setVideoURI(Uri.parse(pathUri));
                mVideoView.setVideoQuality(16);
                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // 0 logs the start of playback; the completion listener logs 1.
                        recordLog(0);
                        mVideoView.setSubShown(true);
                        Message msg = new Message();
                        msg.what = Constants.MSG_HANDLER_VIDEO_READY;
                        // The 5000 ms delay keeps the loading label visible for five seconds after
                        // the video is ready.
                        handler.sendMessageDelayed(msg, 5000);
                    }
                });
                mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        recordLog(1);
                    }
                });
                mVideoView.setMediaController(new MediaController(this));
                mVideoView.requestFocus();

                // textViewLoading is assigned after the listeners are set, but its first use from
                // them is the delayed message sent after preparation.
                textViewLoading = (TextView) findViewById(R.id.textview_videoview_loading);
                String copytRightText = getIntent().getStringExtra("intent_name_copyright_video");
                if (copytRightText != null) {
                    textViewLoading.setText("正在加载" + copytRightText + "视频...");
                }
            } else {
                Toast.makeText(this, "抱歉无法播放该视频~", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mVideoView != null)
            mVideoView.setVideoLayout(mLayout, 0);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Maps start 0 to action "21" and start 1 to action "22", then logs the action with the tag's
     * column id and the current time. Any other start value logs an empty action, and launches
     * whose source is not 2 log nothing.
     */
    private void recordLog(int start) {
        Intent it = getIntent();
        if (it != null) {
            mFrom = it.getIntExtra("intent_name_from", 0);
            if (mFrom == 2) {
                mGroupColumnInfoTagIntent = (GroupColumnInfoTagIntent) it
                        .getSerializableExtra("intent_name_data");
                String action = "";
                switch (start) {
                case 0:
                    action = "21";
                    break;
                case 1:
                    action = "22";
                    break;
                }
                LogRecord.getInstance(VideoViewActivity.this).setLogData(VideoViewActivity.this, action,
                        mGroupColumnInfoTagIntent.columnId, Dates.getTimeNow(), "", "", "", "", "", "");
            }
        }

    }
}
