/*
 * Keeps one lazily created, MediaPlayer-backed controller for the whole app. play(story, fromList)
 * releases any current player, then prepares a new one asynchronously, using the recorded local
 * file if it exists and the remote original url otherwise. mState holds the requested state and
 * mPrepared holds the player's readiness, so play and pause before preparation only change mState,
 * and onPrepared starts playback if the state is still Playing.
 */
package com.jh.mvp.play.player;

import android.media.MediaPlayer;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.common.db.FileDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.UrlHelpers;

import java.io.File;

/**
 * 全局播放控制：同一时间只播一个故事的音频，下载过的用本地文件。
 */
public class PlayController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	private static PlayController sInstance;
	private MediaPlayer mPlayer;
	private boolean mPrepared;
	private MediaPlayerService.State mState = MediaPlayerService.State.Idle;
	private StoryExpandDTO mStory;
	private String mCategoryId;
	private String mCategoryName;
	private int mSortMethod;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized PlayController getInstance() {
		if (sInstance == null) {
			sInstance = new PlayController();
		}
		return sInstance;
	}

	public void play(StoryExpandDTO story, boolean fromList) {
		release();
		mStory = story;
		BBStoryApplication app = BBStoryApplication.getInst();
		String local = new FileDBService(app).getLocalUrl(app.getLoginUserId(), story.getMediaUrl());
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		try {
			mPlayer.setDataSource(local != null && new File(local).exists() ? local
					: UrlHelpers.getOriginalFileUrl(story.getMediaUrl(), UrlHelpers.FileServicerType.mvp));
			// Set before prepareAsync because onPrepared checks it to decide whether to start.
			mState = MediaPlayerService.State.Playing;
			mPlayer.prepareAsync();
		} catch (Exception e) {
			LogUtils.getInst().logE("PlayController", story.getMediaUrl() + " " + e);
			// A bad source leaves the controller Stopped with no player, while mStory still refers
			// to the story.
			release();
		}
	}

	/** 继续播放暂停的故事 */
	public void play(boolean fromUser) {
		// Only a paused story resumes; in any other state this does nothing.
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

	/** 正在播放（或暂停、播完）的故事，没有时为 null */
	public StoryExpandDTO getPlayStory() {
		return mStory;
	}

	public void resetPlayList() {
		release();
		mStory = null;
	}

	public void setStoryPosition(String categoryId, String categoryName, int sortMethod) {
		mCategoryId = categoryId;
		mCategoryName = categoryName;
		mSortMethod = sortMethod;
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
		// After completion the state is Stopped, so play(boolean) will not restart the story.
		mState = MediaPlayerService.State.Stopped;
	}

	/**
	 * Also used as the reset between stories: it sets Stopped and clears mPrepared but keeps
	 * mStory.
	 */
	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
		mState = MediaPlayerService.State.Stopped;
	}
}
