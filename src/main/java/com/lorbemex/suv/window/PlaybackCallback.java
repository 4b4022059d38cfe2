/*
 * Receives video frames with their clock, along with start, stop and text-message notifications.
 */
package com.lorbemex.suv.window;

import java.util.Calendar;

public interface PlaybackCallback {
	void onVideoData(byte[] buff, Calendar videoClock);
	
	void onStart();

	void onMessage(String message);

	void onStop();
}
