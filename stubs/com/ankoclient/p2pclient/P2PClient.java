package com.ankoclient.p2pclient;

import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the P2P client library and the recorder (DVR) behind it, which can't be had here.
 * The recorder holds the devices given to addDevice, each with channels 1 to its channel count,
 * and a recording of every minute before now. A client is one channel of one device: live video
 * at 25 frames a second, audio frames while audio is on, a day's record map, and playback from a
 * given time four times faster than real time. Callbacks arrive on the main thread.
 */
public final class P2PClient
{
    private static final int EVENT_LOST = 7;
    private static final int RECORD_NORMAL = 1;
    private static final int FRAME_MS = 40;
    private static final int PLAYBACK_SPEED = 4;
    private static final int KEY_FRAME_INTERVAL = 25;
    private static final int AUDIO_CODEC = 1;
    private static final int AUDIO_FRAME_SIZE = 320;
    private static final Map<Integer, Integer> DEVICES = new ConcurrentHashMap<Integer, Integer>();
    private static final List<P2PClient> SESSIONS = new CopyOnWriteArrayList<P2PClient>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::sendFrames;
    private final int deviceId;
    private final int channel;
    private final ClientListener listener;
    public volatile boolean audio;
    public volatile boolean talk;
    /**
     * Each control request taken: command, value.
     */
    public final List<int[]> controls = new CopyOnWriteArrayList<int[]>();
    /**
     * Time asked by the last startPlayback in ms, -1 before one.
     */
    public volatile long playbackFrom = -1;
    private int streamType = 1;
    private boolean live;
    /**
     * Time of the next playback frame in ms, -1 while not playing back.
     */
    private long playbackTime = -1;
    private int frameNo;
    private boolean keyNext;
    private Calendar searchDay;

    public P2PClient(int deviceId, int channel, ClientListener listener)
    {
        this.deviceId = deviceId;
        this.channel = channel;
        this.listener = listener;
        SESSIONS.add(this);
    }

    public static void addDevice(int deviceId, int channels)
    {
        DEVICES.put(deviceId, channels);
    }

    /**
     * The device goes offline: each open channel of it stops and gets event 7.
     */
    public static void removeDevice(int deviceId)
    {
        DEVICES.remove(deviceId);
        for (P2PClient client : SESSIONS)
        {
            if (client.deviceId == deviceId)
            {
                client.stopVideo();
                client.stopPlayback();
                client.handler.post(() -> client.listener.onEvent(EVENT_LOST, "device lost", client.channel));
            }
        }
    }

    /**
     * The open client of that device channel, or null.
     */
    public static P2PClient session(int deviceId, int channel)
    {
        for (P2PClient client : SESSIONS)
            if (client.deviceId == deviceId && client.channel == channel)
                return client;
        return null;
    }

    /**
     * 0 is the main stream, anything else the sub stream.
     */
    public static int width(int streamType)
    {
        return streamType == 0 ? 704 : 352;
    }

    public static int height(int streamType)
    {
        return streamType == 0 ? 576 : 288;
    }

    public synchronized void startLive(int streamType)
    {
        if (!reachable())
            return;
        this.streamType = streamType;
        this.live = true;
        this.playbackTime = -1;
        restart();
    }

    public synchronized void switchStream(int streamType)
    {
        this.streamType = streamType;
        this.keyNext = true;
    }

    public synchronized void stopVideo()
    {
        this.live = false;
    }

    public void startAudio()
    {
        this.audio = true;
    }

    public void stopAudio()
    {
        this.audio = false;
    }

    public void startTalk()
    {
        this.talk = true;
    }

    public void stopTalk()
    {
        this.talk = false;
    }

    public void sendControl(int command, int value)
    {
        this.controls.add(new int[] { command, value });
    }

    /**
     * Month is 1-12.
     */
    public synchronized void searchRecords(int year, int month, int day)
    {
        this.searchDay = new GregorianCalendar(year, month - 1, day);
    }

    /**
     * Sends the searched day's record map for the record types in the mask.
     */
    public synchronized void requestRecords(int recordTypes)
    {
        if (!reachable() || this.searchDay == null)
            return;
        byte[] flags = new byte[1440];
        long start = this.searchDay.getTimeInMillis();
        long now = System.currentTimeMillis();
        for (int minute = 0; minute < flags.length; minute++)
        {
            if ((recordTypes & RECORD_NORMAL) != 0 && start + minute * 60000L < now)
                flags[minute] = 1;
        }
        this.handler.post(() -> this.listener.onDeviceVideo(flags));
    }

    /**
     * Month is 1-12. Plays back from that time until stopped or until the recording reaches now.
     */
    public synchronized void startPlayback(int year, int month, int day, int hour, int minute,
            int second)
    {
        if (!reachable())
            return;
        this.live = false;
        this.playbackTime = new GregorianCalendar(year, month - 1, day, hour, minute, second)
                .getTimeInMillis();
        this.playbackFrom = this.playbackTime;
        restart();
    }

    public synchronized void stopPlayback()
    {
        this.playbackTime = -1;
    }

    public synchronized boolean isLive()
    {
        return this.live;
    }

    public synchronized boolean isPlaying()
    {
        return this.playbackTime >= 0;
    }

    public synchronized void release()
    {
        this.live = false;
        this.playbackTime = -1;
        this.handler.removeCallbacks(this.tick);
        SESSIONS.remove(this);
    }

    private boolean reachable()
    {
        Integer channels = DEVICES.get(this.deviceId);
        if (channels == null)
        {
            this.handler.post(this.listener::onDisconnected);
            return false;
        }
        if (this.channel < 1 || this.channel > channels)
        {
            this.handler.post(() -> this.listener.onEvent(EVENT_LOST, "no channel", this.channel));
            return false;
        }
        return true;
    }

    private void restart()
    {
        this.frameNo = 0;
        this.handler.removeCallbacks(this.tick);
        this.handler.post(this.tick);
    }

    private void sendFrames()
    {
        FramePacket video;
        FramePacket sound = null;
        synchronized (this)
        {
            if (this.playbackTime >= System.currentTimeMillis())
                this.playbackTime = -1;
            if (!this.live && this.playbackTime < 0)
                return;
            this.frameNo++;
            long ms = this.live ? (long) this.frameNo * FRAME_MS : this.playbackTime;
            video = videoFrame(ms);
            if (this.audio)
                sound = audioFrame(ms);
            if (!this.live)
                this.playbackTime += FRAME_MS;
        }
        this.listener.onFrame(video);
        if (sound != null)
            this.listener.onFrame(sound);
        synchronized (this)
        {
            this.handler.removeCallbacks(this.tick);
            if (this.live || this.playbackTime >= 0)
                this.handler.postDelayed(this.tick, this.live ? FRAME_MS : FRAME_MS / PLAYBACK_SPEED);
        }
    }

    private FramePacket videoFrame(long ms)
    {
        FramePacket packet = packet(ms);
        packet.frame_type = this.keyNext || (this.frameNo - 1) % KEY_FRAME_INTERVAL == 0 ? 0 : 1;
        this.keyNext = false;
        packet.width = width(this.streamType);
        packet.height = height(this.streamType);
        packet.data = new byte[packet.width * packet.height];
        for (int y = 0; y < packet.height; y++)
            for (int x = 0; x < packet.width; x++)
                packet.data[y * packet.width + x] = (byte) (x + y + 32 * this.channel + 4 * this.frameNo);
        return packet;
    }

    private FramePacket audioFrame(long ms)
    {
        FramePacket packet = packet(ms);
        packet.frame_type = 2;
        packet.encode_type = AUDIO_CODEC;
        packet.data = new byte[AUDIO_FRAME_SIZE];
        for (int i = 0; i < packet.data.length; i++)
            packet.data[i] = (byte) (i * this.channel + this.frameNo);
        return packet;
    }

    private FramePacket packet(long ms)
    {
        FramePacket packet = new FramePacket();
        packet.frame_no = this.frameNo;
        packet.ts_sec = ms / 1000;
        packet.ts_usec = (int) (ms % 1000) * 1000;
        return packet;
    }
}
