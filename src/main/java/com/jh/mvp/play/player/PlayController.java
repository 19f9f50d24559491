package com.jh.mvp.play.player;

import android.media.MediaPlayer;

import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.UrlHelpers;

/**
 * 全局播放控制：同一时间只播一个故事的音频。
 */
public class PlayController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	private static PlayController sInstance;
	private MediaPlayer mPlayer;
	private boolean mPrepared;
	private MediaPlayerService.State mState = MediaPlayerService.State.Idle;

	public static synchronized PlayController getInstance() {
		if (sInstance == null) {
			sInstance = new PlayController();
		}
		return sInstance;
	}

	public void play(StoryExpandDTO story, boolean fromList) {
		release();
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		try {
			mPlayer.setDataSource(UrlHelpers.getOriginalFileUrl(story.getMediaUrl(), UrlHelpers.FileServicerType.mvp));
			mState = MediaPlayerService.State.Playing;
			mPlayer.prepareAsync();
		} catch (Exception e) {
			release();
		}
	}

	/** 继续播放暂停的故事 */
	public void play(boolean fromUser) {
		if (mState == MediaPlayerService.State.Paused) {
			mState = MediaPlayerService.State.Playing;
			if (mPrepared) {
				mPlayer.start();
			}
		}
	}

	public void pause(boolean fromUser) {
		if (mState == MediaPlayerService.State.Playing) {
			mState = MediaPlayerService.State.Paused;
			if (mPrepared) {
				mPlayer.pause();
			}
		}
	}

	public MediaPlayerService.State getPlayState() {
		return mState;
	}

	public void resetPlayList() {
	}

	public void setStoryPosition(String categoryId, String categoryName, int sortMethod) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		if (mState == MediaPlayerService.State.Playing) {
			mp.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mState = MediaPlayerService.State.Stopped;
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
		mState = MediaPlayerService.State.Stopped;
	}
}
