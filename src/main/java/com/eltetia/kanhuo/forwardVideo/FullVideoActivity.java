package com.eltetia.kanhuo.forwardVideo;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.eltetia.kanhuo.R;
import com.eltetia.kanhuo.forwardVideo.widget.VideoSuperPlayer;

/**
 * Full-screen player: plays the Thing in extra "video" from extra "position" (ms) and, when the
 * user leaves (back, the switch or close button, or the end of the video), returns the position
 * reached in extra "position" (ForwardVideoActivity seeks the list's player to it).
 */
public class FullVideoActivity extends Activity {

	private VideoSuperPlayer mVideo;
	private MediaPlayer mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_full_activity);

		Thing video = (Thing) getIntent().getSerializableExtra("video");
		int position = getIntent().getIntExtra("position", 0);

		mVideo = (VideoSuperPlayer) findViewById(R.id.video_full_player);
		mVideo.setVideoPlayCallback(new VideoSuperPlayer.VideoPlayCallbackImpl() {
			@Override
			public void onCloseVideo() {
				back();
			}

			@Override
			public void onSwitchPageType() {
				back();
			}

			@Override
			public void onPlayFinish() {
				back();
			}
		});
		mPlayer = new MediaPlayer();
		mVideo.loadAndPlay(mPlayer, video.getUrl(), position, true, null, null);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		Intent data = new Intent();
		data.putExtra("position", mVideo.getCurrentPosition());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onPause() {
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mVideo.close();
		mPlayer.release();
		super.onDestroy();
	}
}
