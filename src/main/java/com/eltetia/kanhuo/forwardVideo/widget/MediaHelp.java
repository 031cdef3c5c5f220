package com.eltetia.kanhuo.forwardVideo.widget;

import android.media.MediaPlayer;

/**
 * The one MediaPlayer that every row of the video list shares: a row plays through getInstance(),
 * the list releases it when another row starts or the screen closes, and pauses/resumes it with
 * the screen.
 */
public class MediaHelp {

	private static MediaPlayer mPlayer;
	/** true when pause() stopped a playing video, so that resume() starts it again */
	private static boolean isPause = false;

	public static MediaPlayer getInstance() {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
		return mPlayer;
	}

	public static void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		isPause = false;
	}

	public static void pause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			isPause = true;
		}
	}

	public static void resume() {
		if (mPlayer != null && isPause) {
			mPlayer.start();
			isPause = false;
		}
	}
}
