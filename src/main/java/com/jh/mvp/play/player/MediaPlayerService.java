/*
 * A Service that returns no binder; its State enum names the playback states that PlayController
 * tracks.
 */
package com.jh.mvp.play.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MediaPlayerService extends Service {

	public enum State {
		Idle, Playing, Paused, Stopped
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
