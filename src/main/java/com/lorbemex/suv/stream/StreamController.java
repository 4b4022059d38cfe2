/*
 * Each instance owns one P2PClient built from the device's id and a channel number, and forwards
 * each call to it unchanged, with no state or checks of its own. Results reach the listener given
 * at construction instead of coming back as return values, which is why every method here returns
 * void.
 */
package com.lorbemex.suv.stream;

import com.ankoclient.p2pclient.ClientListener;
import com.ankoclient.p2pclient.P2PClient;
import com.lorbemex.suv.device.ChannelInfo;

/**
 * A window's link to one channel of a recorder, through the P2P client. Replies and frames go to
 * the listener on the main thread.
 */
public final class StreamController
{
    private final P2PClient client;

    public StreamController(ChannelInfo device, int channel, ClientListener listener)
    {
        // Only the device's id is passed on; its name and pending parameter stay in ChannelInfo.
        this.client = new P2PClient(device.id, channel, listener);
    }

    /**
     * 0 main stream, 1 sub stream.
     */
    public void startLive(int streamType)
    {
        this.client.startLive(streamType);
    }

    public void switchStream(int streamType)
    {
        this.client.switchStream(streamType);
    }

    public void stopVideo()
    {
        this.client.stopVideo();
    }

    public void startAudio()
    {
        this.client.startAudio();
    }

    public void stopAudio()
    {
        this.client.stopAudio();
    }

    public void startTalk()
    {
        this.client.startTalk();
    }

    public void stopTalk()
    {
        this.client.stopTalk();
    }

    public void sendControl(int command, int value)
    {
        this.client.sendControl(command, value);
    }

    /**
     * Month is 1-12. requestRecords then asks for the day's record map.
     */
    public void searchRecords(int year, int month, int day)
    {
        this.client.searchRecords(year, month, day);
    }

    /**
     * recordTypes is a mask of record types, 1 being normal recording.
     */
    public void requestRecords(int recordTypes)
    {
        this.client.requestRecords(recordTypes);
    }

    public void startPlayback(int year, int month, int day, int hour, int minute, int second)
    {
        this.client.startPlayback(year, month, day, hour, minute, second);
    }

    public void stopPlayback()
    {
        this.client.stopPlayback();
    }

    /**
     * The client field is final, so working with a new client after release needs a new
     * controller.
     */
    public void release()
    {
        this.client.release();
    }
}
