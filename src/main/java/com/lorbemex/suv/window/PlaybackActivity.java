/*
 * Builds a bare FrameLayout as the content and hands it to a MorePlayBackView, with this activity
 * as both context and callback; stream labels are initialised first. onStart and onStop serve both
 * the lifecycle and the callback, so each also calls the Activity super method.
 */
package com.lorbemex.suv.window;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.Calendar;

/**
 * The start: shows the playback windows and serves as their PlaybackCallback. Messages are shown
 * to the user; the other calls are logged.
 */
public final class PlaybackActivity extends Activity implements PlaybackCallback
{
    private static final String TAG = "PlaybackActivity";
    private MorePlayBackView playBackView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DisplayWindow.initStreamLabels();
        FrameLayout content = new FrameLayout(this);
        setContentView(content);
        this.playBackView = new MorePlayBackView(this, content, this);
    }

    public MorePlayBackView getPlayBackView()
    {
        return this.playBackView;
    }

    @Override
    public void onVideoData(byte[] buff, Calendar videoClock)
    {
        // Logs only the buffer length and the clock's time, writing 0 and null for a missing
        // buffer or clock.
        Log.d(TAG, "onVideoData " + (buff == null ? 0 : buff.length) + " "
                + (videoClock == null ? null : videoClock.getTime()));
    }

    /**
     * Also the activity's own start.
     */
    @Override
    public void onStart()
    {
        // Activity requires the super call here; leaving it out throws when the activity starts.
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onMessage(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Also the activity's own stop.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        Log.d(TAG, "onStop");
    }
}
