package com.jh.mvp.play.activity;

import android.app.Activity;

/** 故事评论页，传入 "storyId" */
public class CommentActivity extends Activity {
}
