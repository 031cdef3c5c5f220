package com.eltetia.kanhuo.forwardVideo.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltetia.kanhuo.R;

import java.io.IOException;

/**
 * A row's video player: shows the given MediaPlayer on a SurfaceView, with a pause/play button,
 * a full-screen button (VideoPlayCallbackImpl.onSwitchPageType) and a close button
 * (onCloseVideo); the end of the video calls onPlayFinish.
 */
public class VideoSuperPlayer extends RelativeLayout {

	private MediaPlayer mPlayer;
	private SurfaceHolder mHolder;
	private VideoPlayCallbackImpl mVideoPlayCallback;

	private Button mPauseBtn;
	private Button mFullBtn;
	/** the row's play button and screenshot, hidden once the video plays */
	private ImageView mPlayBtnView;
	private ImageView mScreen;
	private int mStartPosition;

	public VideoSuperPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.video_super_player, this);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.video_surface);
		mPauseBtn = (Button) findViewById(R.id.video_pause);
		mFullBtn = (Button) findViewById(R.id.video_full);
		Button closeBtn = (Button) findViewById(R.id.video_close);

		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				mHolder = holder;
				if (mPlayer != null) {
					mPlayer.setDisplay(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// the player may already be released here: leave it alone
				mHolder = null;
			}
		});

		mPauseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null) {
					return;
				}
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
					mPauseBtn.setText(R.string.video_play);
				} else {
					mPlayer.start();
					mPauseBtn.setText(R.string.video_pause);
				}
			}
		});

		mFullBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoPlayCallback != null) {
					mVideoPlayCallback.onSwitchPageType();
				}
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoPlayCallback != null) {
					mVideoPlayCallback.onCloseVideo();
				}
			}
		});
	}

	/**
	 * Plays url on player from position (ms). fullScreen: this player fills the screen, so its
	 * switch button leaves full screen. playBtnView and screen (may be null) are hidden when the
	 * video starts.
	 */
	public void loadAndPlay(MediaPlayer player, String url, int position, boolean fullScreen,
			ImageView playBtnView, ImageView screen) {
		mPlayer = player;
		mPlayBtnView = playBtnView;
		mScreen = screen;
		mStartPosition = position;
		mPauseBtn.setText(R.string.video_pause);
		mFullBtn.setText(fullScreen ? R.string.video_exit_full : R.string.video_full);

		player.reset();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mStartPosition > 0) {
					mp.seekTo(mStartPosition);
				}
				mp.start();
				if (mPlayBtnView != null) {
					mPlayBtnView.setVisibility(View.GONE);
				}
				if (mScreen != null) {
					mScreen.setVisibility(View.GONE);
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mPauseBtn.setText(R.string.video_play);
				if (mVideoPlayCallback != null) {
					mVideoPlayCallback.onPlayFinish();
				}
			}
		});
		try {
			player.setDataSource(url);
		} catch (IOException e) {
			Log.e("VideoSuperPlayer", "setDataSource " + url, e);
			return;
		}
		if (mHolder != null) {
			player.setDisplay(mHolder);
		}
		player.prepareAsync();
	}

	/** Lets go of the player (without stopping it: its owner releases it) and of the row's views. */
	public void close() {
		mPlayer = null;
		mPlayBtnView = null;
		mScreen = null;
		mPauseBtn.setText(R.string.video_pause);
	}

	public int getCurrentPosition() {
		return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
	}

	public void setVideoPlayCallback(VideoPlayCallbackImpl videoPlayCallback) {
		mVideoPlayCallback = videoPlayCallback;
	}

	public interface VideoPlayCallbackImpl {
		void onCloseVideo();

		void onSwitchPageType();

		void onPlayFinish();
	}
}
