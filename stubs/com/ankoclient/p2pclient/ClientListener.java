package com.ankoclient.p2pclient;

/**
 * Stand-in for the P2P client library's listener: the calls a client makes on the main thread.
 */
public interface ClientListener
{
    /**
     * Event 7: the channel is missing or its device was lost.
     */
    int onEvent(int event, String message, int channel);

    void onDisconnected();

    void onStatus(int status);

    void onChannelConfig(ChannelConfig config);

    void onColorConfig(ColorConfig config);

    void onDeviceExConfig(DeviceExConfig config);

    void onFrame(FramePacket packet);

    void onNetworkConfig(NetworkConfig config);

    /**
     * A day's record map: one byte a minute, 1 where the recorder holds a recording.
     */
    void onDeviceVideo(byte[] data);

    void onResult(int result);

    void onState(int state);

    void onNotice(int notice);

    void onReply(int reply);
}
