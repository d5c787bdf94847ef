/*
 * Drives one MediaPlayer for one URL: initPlay drops any old player and prepares a new one
 * asynchronously, and onPrepared starts playback and the progress loop. play, pause and the
 * callbacks share one Handler runnable that reposts itself every 500 ms only while the player is
 * playing, so it ends by itself after a pause or completion. Only releaseMedia, which initPlay
 * also calls, frees the player.
 */
package com.talnetra.renrenxinli.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ProgressBar;

import com.talnetra.renrenxinli.Actions;

import me.joesupper.core.Callback;

/**
 * 播放网络语音：进度显示在调用方的 ProgressBar 上，已播放时间（mm:ss）交给 timeCallback。
 * 准备好后发 AUDIO_PREPARED 广播，播完发 AUDIO_COMPLETION 广播。
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener {

	private Context context;
	private ProgressBar progressBar;
	private String url;
	private Callback<String> timeCallback;
	private MediaPlayer mediaPlayer;
	/**
	 * Bound to the Looper of the thread that creates the AudioPlayer, so the updater and its
	 * writes to the bar run there.
	 */
	private Handler handler = new Handler();

	/** 播放中每半秒刷新一次进度和时间 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				showProgress(mediaPlayer.getCurrentPosition());
				handler.postDelayed(this, 500);
			}
		}
	};

	public AudioPlayer(Context context, ProgressBar progressBar, String url, Callback<String> timeCallback) {
		this.context = context;
		this.progressBar = progressBar;
		this.url = url;
		this.timeCallback = timeCallback;
	}

	/**
	 * 从头加载并播放
	 */
	public void initPlay() {
		// Clears the earlier player and any pending update, so a second initPlay restarts from
		// zero rather than playing twice.
		releaseMedia();
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// Failures are only printed; prepareAsync is then skipped, onPrepared never fires and
			// the bar stays at 0.
			e.printStackTrace();
		}
	}

	/**
	 * 暂停后继续播放
	 */
	public void play() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			// pause removed the updater, so it is posted again here.
			handler.post(progressUpdater);
		}
	}

	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		handler.removeCallbacks(progressUpdater);
	}

	public void releaseMedia() {
		handler.removeCallbacks(progressUpdater);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Max is the duration in ms, so positions and the buffering value share that unit.
		progressBar.setMax(mp.getDuration());
		mp.start();
		context.sendBroadcast(new Intent(Actions.AUDIO_PREPARED));
		handler.post(progressUpdater);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(progressUpdater);
		// Shows the full length, since the last tick may have come up to 500 ms before the end.
		showProgress(progressBar.getMax());
		context.sendBroadcast(new Intent(Actions.AUDIO_COMPLETION));
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// E.g. max 60000 and percent 25 gives secondary progress 15000.
		progressBar.setSecondaryProgress(progressBar.getMax() * percent / 100);
	}

	private void showProgress(int position) {
		progressBar.setProgress(position);
		// E.g. position 75400 ms gives 75 s, shown as 01:15; the partial second is dropped.
		int seconds = position / 1000;
		timeCallback.call(String.format("%02d:%02d", seconds / 60, seconds % 60));
	}
}
