/*
 * Shows one video channel of a remote device inside a FrameLayout that stacks a GL surface, a
 * border image, a snapshot image and a stats overlay. connect opens a StreamController with this
 * window as its ClientListener and starts live view, record search or playback. onFrame then plays
 * audio packets or hands video to a DecodeThread. That thread's DecodeCallback fills frameQueue,
 * and a FrameQueueDrainer on the shared pool draws the queue onto the surface. closeConnection
 * tears all of this down and frees the queued render frames. freezeWindow stops live video but
 * leaves a still on screen, and activeWindow reconnects it. The helper Runnables read and write
 * many package-private fields, so the UI, decoder and pool threads all reach frameQueue, which is
 * guarded by its own lock.
 */
package com.lorbemex.suv.window;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ankoclient.p2pclient.ChannelConfig;
import com.ankoclient.p2pclient.ColorConfig;
import com.ankoclient.p2pclient.DeviceExConfig;
import com.ankoclient.p2pclient.FramePacket;
import com.ankoclient.p2pclient.NetworkConfig;
import com.lorbemex.decoder.AudioThread;
import com.lorbemex.decoder.VideoDecoder;
import com.lorbemex.render.BasicGLSurfaceView;
import com.lorbemex.render.NativeGLRenderer;
import com.lorbemex.suv.model.AudioFrame;
import com.lorbemex.suv.model.AudioParams;
import com.lorbemex.suv.device.ChannelInfo;
import com.lorbemex.suv.model.VideoFormat;
import com.lorbemex.suv.model.VideoFormatHolder;
import com.lorbemex.suv.model.VideoFrame;
import com.lorbemex.suv.settings.DisplaySettings;
import com.lorbemex.suv.stream.StreamController;
import com.lorbemex.suv.stream.ThreadPools;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DisplayWindow implements com.ankoclient.p2pclient.ClientListener
{
    /**
     * 0 captures on the single-thread executor and waits for it; 1 captures on the calling thread.
     */
    private static int MODE_SNAPSHOT = 0;
    private static int MODE_FREEZE = 1;
    private final String TAG = "DisplayWindow";
    /**
     * These stay 0 until initStreamLabels runs, and updateStatusText passes them to
     * Context.getString, so that call must come first.
     */
    private static int subStreamLabelRes = 0;
    private static int mainStreamLabelRes = 0;
    /**
     * This is the mode last passed to connect; onFrame, freezeWindow and activeWindow branch on
     * it.
     */
    private int connectMode = 0;
    /**
     * These are the last bytes from onDeviceVideo, passed to the recorder when playback is
     * requested again. Record search and disconnectChannel clear them.
     */
    private byte[] deviceVideoData;
    private Context context;
    private int highlightBorderRes = 0;
    /**
     * Set by connectWithRecorder. onEvent, onFrame and onDeviceVideo call it, and onDeviceVideo
     * does so without a null check.
     */
    private PlaybackCallback recorder;
    private int normalBorderRes = 0;
    public boolean recordingRequested;
    /**
     * True while a FrameQueueDrainer loops. onFrame starts a drainer only while this is false, and
     * closeConnection sets it false so the loop ends.
     */
    boolean frameLoopRunning;
    private WindowCallback listener;
    private DisplaySettings settings;
    private FrameLayout container;
    private ImageView borderView;
    public StatsOverlay overlay;
    private boolean highlighted = false;
    private boolean videoParamsSet = false;
    /**
     * 0 picks the main-stream label in updateStatusText and any other value the sub-stream label;
     * connect sends it to startLive.
     */
    private int streamType = 1;
    /**
     * onFrame counts every video packet here, dropped ones included, and StatsReporter turns the
     * count into fps every 5 s.
     */
    int frameCount = 0;
    private Timer timer;
    private Handler handler = new Handler();
    StreamController connection = null;
    DecodeThread player = null;
    BasicGLSurfaceView surfaceView;
    public int channel = -1;
    public String deviceId;
    public ChannelInfo device = null;
    private boolean audioOn = false;
    private boolean talkOn = false;
    private boolean paused = false;
    /**
     * This is the millisecond timestamp of the previous playback frame; 0 makes the next frame
     * start a new 60 s window.
     */
    private long recordLastTs = 0;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Runnable fpsReporter = new StatsReporter(this);
    /**
     * The shown code uses indices 0 SNAP, 2 UNCONNECT, 4 OK, 5 FAILED, 7 DEV and 8 CH.
     */
    String statusLabels[];
    int frameNumbers[] = new int[0];
    private Runnable delayedTask = new SendResetTask(this);
    /**
     * Holds native render frame handles as Integers, oldest first. Every access synchronizes on
     * the Vector itself, so check-then-remove sequences stay atomic across threads.
     */
    Vector frameQueue;
    boolean recordLimitReached = false;
    /**
     * This is the frame_no of the last accepted video frame. closeConnection resets it to 0 so
     * that a first delta frame numbered 1 is accepted.
     */
    long lastFrameNo = 0;
    int year, month, day, hour;
    private int minute, second;
    /**
     * Stays null until setRecordTime runs, yet connect in mode 13 and the playback branch of
     * onFrame dereference it, so setRecordTime must come first.
     */
    Calendar recordClock;
    /**
     * Holds the playback position at the start of the current 60 s window.
     */
    private Calendar recordStartClock = Calendar.getInstance();
    VideoFormat videoFormat;
    public ImageView snapshotView;
    public AudioThread audioThread;
    private AudioParams audioParams;
    private com.lorbemex.decoder.AudioCapture audioCapture;
    private boolean frozen = false;
    private int viewWidth;
    private int viewHeight;
    /**
     * Shared with the DecodeThread through setSnapshotRenderer; it captures stills and writes
     * recordings.
     */
    SnapshotRenderer snapshotRenderer;

    public DisplayWindow(Context context, int highlightBorderRes, int normalBorderRes,
            WindowCallback listener)
    {
        this.statusLabels = new String[] { "SNAP", "RECORD", "UNCONNECT",
                "LOGIN_SECCESS", " OK", " FAILED", "RECORDING", "DEV", "CH",
                "VOICE", "WAIT..." };
        this.highlightBorderRes = highlightBorderRes;
        this.normalBorderRes = normalBorderRes;
        this.context = context;
        this.listener = listener;
        this.device = null;
        this.settings = new DisplaySettings(context);
        this.frameQueue = new Vector();
        this.surfaceView = new BasicGLSurfaceView(this.context);
        this.surfaceView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.surfaceView.initRenderer();
        this.container = new FrameLayout(this.context);
        this.container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Later children of a FrameLayout draw on top, so the surface added first stays beneath
        // the border and snapshot views.
        this.container.addView(this.surfaceView);

        this.overlay = new StatsOverlay(this.context, container);

        FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        localLayoutParams.gravity = Gravity.CENTER;
        this.borderView = new ImageView(this.context);
        this.borderView.setLayoutParams(localLayoutParams);
        this.borderView.setBackgroundResource(normalBorderRes);
        this.borderView.bringToFront();
        this.snapshotView = new ImageView(this.context);
        // The border and snapshot views share one LayoutParams object until setViewSize gives them
        // separate ones.
        this.snapshotView.setLayoutParams(localLayoutParams);

        this.container.addView(this.borderView);
        this.container.addView(this.snapshotView);

        unhighlight();
        this.snapshotRenderer = new SnapshotRenderer(this.context);
    }

    /**
     * Shows a still of the current decoded frame in snapshotView. It returns false when there is
     * no device or decoder thread, when the executor task throws or is interrupted, or when the
     * renderer produced no image.
     */
    private boolean captureFrame(int mode)
    {
        // This refreshes the renderer's target size from the surface before capturing, so the
        // still matches what is on screen.
        updateViewSize();
        if (device == null || player == null)
            return false;

        // snapshots are captured off the UI thread, which waits for the capture
        if (mode == MODE_SNAPSHOT)
        {
            try
            {
                // get blocks until the task finishes, so the hasImage check below sees its result.
                // The calling thread stays blocked for the whole capture.
                executor.submit(new CaptureTask(this, mode)).get();
            }
            catch (Exception e)
            {
                return false;
            }
        }
        else
        {
            snapshotRenderer.capture(player.getDecoder(), mode);
        }

        // Without an image, snapshotView keeps whatever it showed before.
        if (!snapshotRenderer.hasImage())
        {
            return false;
        }

        this.snapshotView.setVisibility(View.VISIBLE);
        this.snapshotView.setImageBitmap(this.snapshotRenderer.getBitmap());
        return true;
    }

    public static void initStreamLabels()
    {
        subStreamLabelRes = com.TMT.ujet.suv.R.string.sub_stream;
        mainStreamLabelRes = com.TMT.ujet.suv.R.string.main_stream;
    }

    final void updateViewSize()
    {
        this.viewWidth = this.surfaceView.getWidth();
        this.viewHeight = this.surfaceView.getHeight();
        this.snapshotRenderer.setDisplaySize(settings.getDisplayMode(), this.viewWidth, this.viewHeight);
    }

    /**
     * This value is static and shared by every window. In playback, a decoder queue longer than
     * this makes onFrame stop the stream until onQueueDrained restarts it.
     */
    public static int recordFrameLimit = 150;

    /**
     * Builds "DEV:<name>" and "CH:<channel>-<stream label>", for example "CH:2-" followed by the
     * main-stream text when streamType is 0. device must be non-null.
     */
    private void updateStatusText()
    {
        // 设置播放的码流类型
        String str = this.streamType == 0 ? this.context
                .getString(mainStreamLabelRes) : this.context
                .getString(subStreamLabelRes);
        this.overlay.setNameAndId(new StringBuilder(String.valueOf(this.statusLabels[7]))
                .append(":").append(this.device.getName()).toString(),
                new StringBuilder(String.valueOf(this.statusLabels[8]))
                        .append(":").append(this.channel).append("-")
                        .append(str).toString());
    }

    /**
     * Only event 7 on a connected window is handled. With a recorder attached, the recorder is
     * told to stop before teardown. Otherwise the listener is notified and the window shows
     * UNCONNECT.
     */
    @Override
    public final int onEvent(int event, String message, int channel)
    {
        if ((event == 7) && (this.device != null))
        {
            if (this.recorder != null)
            {
                this.recorder.onStop();
                closeConnection();
            }
            else
            {
                // The listener runs before device is cleared, so it can still read the window's
                // device and channel.
                if (this.listener != null)
                    this.listener.onWindowClosed(this);

                if (this.device != null)
                    this.device = null;

                closeConnection();
                // This is set after closeConnection, whose last overlay step is clearAll, so the
                // text is not wiped again.
                this.overlay.setNameText(this.statusLabels[2]);
            }
        }
        return 0;
    }

    /**
     * Teardown comes first here, so unlike in onEvent the listener sees device already null
     * because closeConnection cleared it.
     */
    @Override
    public final void onDisconnected()
    {
        closeConnection();
        this.overlay.setNameText(this.statusLabels[2]);

        if (this.listener != null)
            this.listener.onWindowClosed(this);

        this.device = null;
    }

    @Override
    public final void onStatus(int status)
    {
    }

    /**
     * A width of 0 only records the size. The snapshot view is 2 px smaller each way, so 320×240
     * gives 318×238. Container, surface and border share one params object, so the gravity set
     * afterwards applies to all three.
     */
    public final void setViewSize(int mode, int width, int height)
    {
        this.viewWidth = width;
        this.viewHeight = height;

        if (width == 0)
            return;

        FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(width, height);
        FrameLayout.LayoutParams localLayoutParams1 = new FrameLayout.LayoutParams(width - 2, height - 2);
        this.container.setLayoutParams(localLayoutParams);
        this.surfaceView.setLayoutParams(localLayoutParams);
        localLayoutParams.gravity = Gravity.CENTER;
        this.borderView.setLayoutParams(localLayoutParams);
        this.snapshotView.setLayoutParams(localLayoutParams1);
        this.overlay.resize(mode, width, height);
    }

    /**
     * Takes a 1-based month and keeps every part in fields as well, because connect sends those
     * fields to startPlayback.
     */
    public final void setRecordTime(int year, int month, int day, int hour, int minute,
            int second)
    {
        this.recordClock = Calendar.getInstance();
        this.year = year;
        this.recordClock.set(Calendar.YEAR, this.year);
        this.month = month;
        // Calendar months are zero-based, so March (3) is stored as 2, and readers add 1 back.
        this.recordClock.set(Calendar.MONTH, this.month - 1);
        this.day = day;
        this.recordClock.set(Calendar.DAY_OF_MONTH, this.day);
        this.hour = hour;
        // Milliseconds keep the value from the current time.
        this.recordClock.set(Calendar.HOUR_OF_DAY, this.hour);
        this.minute = minute;
        this.recordClock.set(Calendar.MINUTE, this.minute);
        this.second = second;
        this.recordClock.set(Calendar.SECOND, this.second);
    }

    @Override
    public final void onChannelConfig(ChannelConfig paramChannelConfig)
    {
    }

    @Override
    public final void onColorConfig(ColorConfig paramColorConfig)
    {
    }

    @Override
    public final void onDeviceExConfig(DeviceExConfig paramDeviceExConfig)
    {
    }

    /**
     * Handles each packet from the stream. frame_type 2 is audio and any other type is video.
     * Video sets up decoding on a size change, starts the draw loop once and drops broken delta
     * chains. The frame is then decoded at once in live mode 1 or queued with throttling in
     * playback mode 13.
     */
    @Override
    public final void onFrame(FramePacket packet)
    {
        if (packet == null)
        {
            System.out.println("这里不需要解码----" + this.device.getName() + "  " + this.channel);
            return;
        }

        if (packet.frame_type == 2)
        {
            if (audioParams == null)
            {
                // The audio thread is opened on the first audio frame, unless talk opened it
                // first, even when audio is off.
                // Frames are only played while audioOn is set. These values match toggleTalk and
                // activeWindow; keep them in step.
                audioParams = new AudioParams();
                audioParams.frameSize = 0xa4;
                audioParams.frameInterval = 0x28;
                audioParams.bufferSize = 65536;
                audioParams.sampleRate = 8000;
                audioParams.bitsPerSample = 16;
                audioThread = new AudioThread();
                audioCapture = new com.lorbemex.decoder.AudioCapture();
                audioThread.open(audioParams);
            }

            // The codec is taken from every audio packet, so a change of encode_type applies from
            // the next frame.
            audioParams.codec = (short) packet.encode_type;

            AudioFrame localAudioFrame = new AudioFrame();
            // Milliseconds are ts_sec × 1000 + ts_usec / 1000, truncated, so 12 s and 345678 µs
            // give 12345.
            localAudioFrame.setTimestamp(packet.ts_sec * 1000 + packet.ts_usec / 1000);
            localAudioFrame.setData(packet.data);

            if ((this.audioOn) && (audioParams != null))
            {
                this.audioThread.params = audioParams;
                this.audioThread.play(localAudioFrame.getData());
            }
            return;
        }
        else
        {
            this.frameCount = 1 + this.frameCount;

            // Set-up runs on the first video frame after connecting, because closeConnection nulls
            // videoFormat, and again whenever width or height changes.
            if (videoFormat == null || videoFormat.width != packet.width || videoFormat.height != packet.height)
            {
                if (packet.width == 0 || packet.height == 0)
                {
                    System.out.println("初始化视频解码器，长宽为0，返回");
                    return;
                }

                System.out.println("设备" + this.device.getName() + "的第" + this.channel + "通道解码器初始化");

                DecodeCallback callback = new DecodeCallback(this);
                // Only one DecodeThread exists per connection; a later size change only updates
                // the decoder's width and height below. The callback made above is used only when
                // a thread is created.
                if (player == null)
                {
                    player = new DecodeThread(callback);
                    player.setSnapshotRenderer(snapshotRenderer);
                    player.start();
                }

                VideoFormatHolder holder = new VideoFormatHolder();
                holder.format.width = (short) packet.width;
                holder.format.height = (short) packet.height;
                // The frame rate is fixed at 30 here, and FrameQueueDrainer paces drawing from it.
                holder.format.frameRate = 30;
                overlay.hideLoading();
                videoFormat = holder.format;

                Log.e(TAG, "(1)mWidth=" + holder.format.width + "mHeight" + holder.format.height);
                Log.d(TAG, "mVideoDataFormat.mFramerate=" + holder.format.frameRate);

                // Not done for playback. PendingParamTask clears the pending flag, so only one task
                // is queued per pending parameter.
                if ((connectMode != 13) && (device != null)
                        && (device.hasPendingParam()))
                {
                    ThreadPools.EXECUTOR.execute(new PendingParamTask(this));
                }

                if (player.getDecoder() != null)
                {
                    player.getDecoder().setWidth(packet.width);
                    player.getDecoder().setHeight(packet.height);
                }
            }

            overlay.setNameText("");

            // While paused, every video frame recaptures a still and blocks this thread on the
            // executor; the surface stays hidden as setPaused left it.
            if (paused)
                captureFrame(MODE_SNAPSHOT);
            else
            {
                // The first frame after unpausing brings the surface back and drops the still.
                if (!surfaceView.isShown())
                {
                    surfaceView.setVisibility(View.VISIBLE);
                    snapshotView.setImageBitmap(null);
                    snapshotView.setVisibility(View.GONE);
                    if (snapshotRenderer != null)
                        snapshotRenderer.clear();
                }
            }

            VideoFrame localVideoFrame = new VideoFrame();
            localVideoFrame.setFrameNo(packet.frame_no);
            localVideoFrame.setFrameType(packet.frame_type);
            localVideoFrame.setTimestamp(packet.ts_sec * 1000 + packet.ts_usec / 1000);
            localVideoFrame.setData(packet.data);

            if (player == null)
            {
                return;
            }

            // The draw loop and setVideoParams run once per connection. Later size changes go only
            // through setWidth and setHeight above, because videoParamsSet is reset only in
            // closeConnection.
            if (!this.frameLoopRunning)
            {
                this.frameLoopRunning = true;
                if (!this.videoParamsSet)
                {
                    Log.e(TAG, this.channel + "     setVideoParams:");
                    this.videoParamsSet = true;
                    player.setVideoParams(videoFormat.width, videoFormat.height, VideoDecoder.DEFAULT_CODEC);
                }
                ThreadPools.EXECUTOR.execute(new FrameQueueDrainer(this));
            }

            overlay.clearCenterText();

            // a delta frame that does not follow the previous one is dropped
            if ((localVideoFrame.getFrameNo() != this.lastFrameNo + 1)
                    && (localVideoFrame.isDeltaFrame()))
            {
                return;
            }

            // Only accepted frames move this on. If frame 11 is lost after 10, deltas 12, 13 and
            // later all drop until a non-delta frame arrives.
            this.lastFrameNo = localVideoFrame.getFrameNo();

            if (this.connectMode == 1)
            {
                if ((isRecordingEnabled()) && (snapshotRenderer != null))
                {
                    // The recorder gets its own copy of the bytes rather than the array handed to
                    // decodeFrame next.
                    this.snapshotRenderer.writeRecordFrame((byte[]) localVideoFrame.getData().clone(),
                            localVideoFrame.getTimestamp());
                }
                this.player.decodeFrame(localVideoFrame);
            }
            else
            {
                if (this.connectMode == 13)
                {
                    if (this.recorder != null)
                    {
                        // The first frame of a window anchors the timestamps and records where the
                        // window's 60 s began.
                        if (this.recordLastTs == 0)
                        {
                            this.recordLastTs = localVideoFrame.getTimestamp();
                            this.recordStartClock.setTimeInMillis(this.recordClock.getTimeInMillis());
                        }
                        long timestamp = localVideoFrame.getTimestamp();
                        // The clock moves by the gap between frame timestamps, so frames at 5000
                        // and 5040 ms advance it by 40 ms.
                        this.recordClock.setTimeInMillis(this.recordClock.getTimeInMillis() + timestamp - this.recordLastTs);
                        this.recordLastTs = timestamp;
                        // After 60 s of played time, playback is requested again from the clock's
                        // date and time, e.g. a 10:59:30 start asks again from 11:00:30.
                        // Resetting recordLastTs re-anchors the next window.
                        if (this.recordClock.getTimeInMillis()
                                - this.recordStartClock.getTimeInMillis() >= 60000L)
                        {
                            this.connection.startPlayback(this.recordClock.get(Calendar.YEAR),
                                    this.recordClock.get(Calendar.MONTH) + 1,
                                    this.recordClock.get(Calendar.DAY_OF_MONTH),
                                    this.recordClock.get(Calendar.HOUR_OF_DAY),
                                    this.recordClock.get(Calendar.MINUTE),
                                    this.recordClock.get(Calendar.SECOND));
                            if (this.highlighted)
                            {
                                // Only the highlighted window passes the last device video data to
                                // the recorder.
                                this.recorder.onVideoData(this.deviceVideoData, this.recordClock);
                            }
                            this.recordLastTs = 0;
                        }
                    }

                    // With recordFrameLimit at 150, a queue count of 151 stops playback once. The
                    // flag keeps later frames from stopping it again until onQueueDrained restarts
                    // playback.
                    int remainFrame = this.player.queueFrame(localVideoFrame);
                    if ((remainFrame >= 0)
                            && (remainFrame > recordFrameLimit)
                            && (!this.recordLimitReached))
                    {
                        System.out.println(device.getName() + "  " + this.channel + "超过300，停止传输录像");
                        connection.stopPlayback();
                        recordLimitReached = true;
                    }
                    return;
                }
                // Any other mode, record search 11 included, logs and drops the frame.
                System.err.println("displayWindow......出现错误的模式！");
                return;
            }
        }
    }

    @Override
    public final void onNetworkConfig(NetworkConfig paramNetworkConfig)
    {
    }

    /**
     * Resets per-connection state and opens a stream in the given mode; a null device only resets
     * state. An existing StreamController is reused, so activeWindow after freezeWindow keeps the
     * same controller.
     */
    public final void connect(ChannelInfo deviceInfo, int channel, int mode)
    {
        System.out.println("开始连接   " + channel);

        frameCount = 0;
        connectMode = mode;
        paused = false;
        surfaceView.setBackgroundColor(0);
        device = deviceInfo;

        if (deviceInfo == null)
        {
            return;
        }

        this.channel = channel;
        overlay.clearCenterText();
        // The fps timer is created once per connection and runs on a daemon thread. It posts
        // StatsReporter to the handler, which was bound to the constructing thread, so overlay
        // updates run there.
        if (timer == null)
        {
            timer = new Timer(true);
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    handler.post(fpsReporter);
                }
            }, 5000L, 5000L);
        }
        // Only the StreamController gets 256 for channel 0; this.channel keeps 0.
        if (channel == 0)
        {
            channel = 256;
        }

        // A reused controller keeps the device and channel it was built with, because those are
        // only passed to its constructor.
        if (connection == null)
        {
            connection = new StreamController(deviceInfo, channel, this);
        }

        // mode 13: playback from the set time, 11: record search, 1: live view
        if (mode == 13)
        {
            // Playback throttling state is reset, and only the time fields of recordClock are
            // re-applied while its date stays as set.
            this.recordLastTs = 0;
            this.recordLimitReached = false;
            this.connection.startPlayback(this.year, this.month, this.day, this.hour,
                    this.minute, this.second);
            this.recordClock.set(Calendar.HOUR_OF_DAY, this.hour);
            this.recordClock.set(Calendar.MINUTE, this.minute);
            this.recordClock.set(Calendar.SECOND, this.second);
        }
        else if (mode == 11)
        {
            overlay.setNameText("");
            deviceVideoData = null;
            connection.searchRecords(this.year, this.month, this.day);
            connection.requestRecords(11);
        }
        else if (mode == 1)
        {
            overlay.setNameText("connecting....");
            connection.startLive(this.streamType);
        }
        updateStatusText();
    }

    public final void connectWithRecorder(ChannelInfo info, int channelnumber,
            PlaybackCallback recorder)
    {
        this.recorder = recorder;
        this.recordingRequested = true;
        this.device = info;
        this.channel = channelnumber;
        this.overlay.setNameAndId(
                new StringBuilder(String.valueOf(this.statusLabels[7]))
                        .append(":").append(info.getName()).toString(),
                new StringBuilder(String.valueOf(this.statusLabels[8]))
                        .append(":").append(channelnumber).toString());
    }

    public final void setPaused(boolean paused)
    {
        this.paused = paused;
        if (this.paused)
            this.surfaceView.setVisibility(View.GONE);
    }

    /**
     * ORs every byte together. {0,1,0} gives 1 and reports " 0", while {0,0}, an empty array or
     * {1,2} (which gives 3) report " -1". recorder must be set.
     */
    @Override
    public final void onDeviceVideo(byte[] data)
    {
        if (data == null)
        {
            return;
        }

        int combined = 0;
        this.deviceVideoData = data;
        for (int i = 0; i < data.length; ++i)
        {
            System.out.print(data[i]);
            combined |= data[i];
        }

        System.out.println("onDeviceVideo channel ==" + this.channel);
        if (combined == 1)
        {
            recorder.onMessage(new StringBuilder(String.valueOf(this.channel))
                    .append(" 0").toString());
            return;
        }

        recorder.onMessage(new StringBuilder(String.valueOf(this.channel)).append(
                " -1").toString());
    }

    /**
     * Returns false without sending when no device is set.
     */
    public final boolean sendControl(int command, int value)
    {
        if (device == null)
            return false;
        connection.sendControl(command, value);
        return true;
    }

    /**
     * With a decoder thread, asks it to save a snapshot to path and shows SNAP OK, otherwise SNAP
     * FAILED. delayedTask runs 500 ms later. The method returns true whenever a device is set,
     * even when it shows FAILED.
     */
    public final boolean sendText(String path)
    {
        updateViewSize();
        if (device == null)
            return false;

        if (player == null)
        {
            this.overlay.setDeviceText(new StringBuilder(String.valueOf(statusLabels[0]))
                    .append(this.statusLabels[5]).toString());
        }
        else
        {
            player.takeSnapshot(path);
            this.overlay.setDeviceText(new StringBuilder(String.valueOf(statusLabels[0]))
                    .append(statusLabels[4]).toString());
        }
        handler.postDelayed(this.delayedTask, 500L);
        return true;
    }

    /**
     * Flips listening audio and sets the mic state to "1" or "0"; it does nothing without both a
     * device and a controller.
     */
    public final void toggleAudio()
    {
        if ((this.device == null) || (this.connection == null))
        {
            return;
        }

        this.audioOn = (!this.audioOn);
        if (this.audioOn)
        {
            connection.startAudio();
            this.overlay.setMicState("1");
        }
        else
        {
            connection.stopAudio();
            this.overlay.setMicState("0");
        }
    }

    @Override
    public final void onResult(int result)
    {
    }

    /**
     * Starts a recording to path at the decoder's size and the format's frame rate, stopping any
     * recording in progress first. The video state "1" is what isRecordingEnabled reads, so live
     * frames in onFrame are written from then on.
     */
    public final boolean saveSnapshot(String path)
    {
        if ((this.device == null) || (this.player == null)
                || (this.player.getDecoder() == null) || (this.videoFormat == null))
        {
            return false;
        }

        snapshotRenderer.stopRecord();

        int width = this.player.getDecoder().getWidth();
        int height = this.player.getDecoder().getHeight();
        if (snapshotRenderer.startRecord(path, width, height, this.videoFormat.frameRate) >= 0)
        {
            this.overlay.setVideoState("1");
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * The stop command goes out only when audio was on, but the flags and mic state are always
     * reset.
     */
    public final void stopAudio()
    {

        if ((connection != null) && (this.audioOn))
        {
            connection.stopAudio();
        }
        audioOn = false;
        this.overlay.setMicState("0");
        this.talkOn = false;
    }

    @Override
    public final void onState(int state)
    {
    }

    @Override
    public final void onNotice(int notice)
    {
    }

    public final boolean isAudioOn()
    {
        return this.audioOn;
    }

    /**
     * Talking also turns listening audio on if it was off, and shows mic state "2". Turning talk
     * off stops capture, talk and audio, and clears audioOn first even when it returns early.
     */
    public final void toggleTalk()
    {
        if (this.device == null)
        {
            return;
        }
        this.talkOn = (!this.talkOn);
        if (this.talkOn)
        {
            if ((this.connection == null) || (this.device == null))
            {
                return;
            }

            this.connection.startTalk();

            if (this.audioCapture == null)
            {
                this.audioCapture = new com.lorbemex.decoder.AudioCapture();
            }
            if (this.audioParams == null)
            {
                this.audioParams = new AudioParams();
                this.audioParams.frameSize = 0xa4;
                this.audioParams.frameInterval = 0x28;
                this.audioParams.bufferSize = 65536;
                this.audioParams.sampleRate = 8000;
                this.audioParams.bitsPerSample = 16;
                this.audioThread = new AudioThread();
                this.audioThread.open(this.audioParams);
                this.audioCapture = new com.lorbemex.decoder.AudioCapture();
            }

            this.audioCapture.startCapture(this.audioParams);
            if (!this.audioOn)
            {
                this.connection.startAudio();
                this.audioOn = true;
            }
            this.overlay.setMicState("2");
        }
        else
        {
            this.audioOn = false;
            if ((this.connection == null) || (this.device == null))
            {
                return;
            }

            if (this.audioCapture != null)
            {
                this.audioCapture.stopCapture();
                this.audioCapture = null;
            }
            this.connection.stopTalk();
            this.connection.stopAudio();

            this.overlay.setMicState("0");
            this.talkOn = false;
        }
    }

    @Override
    public final void onReply(int reply)
    {
    }

    /**
     * Does nothing without a device or channel. The stored type changes only when a controller
     * exists, but the labels are refreshed either way.
     */
    public final void setStreamType(int streamType)
    {
        if ((this.device == null) || (this.channel == -1))
            return;
        if (this.connection != null)
        {
            connection.switchStream(streamType);
            this.streamType = streamType;
        }
        updateStatusText();
    }

    public final boolean isTalking()
    {
        return this.talkOn;
    }

    public final void highlight()
    {
        this.highlighted = true;
        this.borderView.setBackgroundResource(this.highlightBorderRes);
        return;
    }

    public final int getStreamType()
    {
        return this.streamType;
    }

    public final void unhighlight()
    {
        this.highlighted = false;
        this.borderView.setBackgroundResource(this.normalBorderRes);
        return;
    }

    public final boolean isConnected()
    {
        return this.device != null;
    }

    public final View getView()
    {
        return this.container;
    }

    /**
     * Recording state lives in the overlay's video-state string: saveSnapshot sets "1" and
     * resetOverlay sets "0".
     */
    public final boolean isRecordingEnabled()
    {
        if (this.overlay != null)
        {
            return this.overlay.isVideoShown().equals("1");
        }

        return false;
    }

    public final void resetOverlay()
    {
        this.snapshotRenderer.stopRecord();
        this.overlay.setVideoState("0");
    }

    public final Calendar getRecordClock()
    {
        return this.recordClock;
    }

    /**
     * Stops playback and releases the controller itself, so closeConnection skips its controller
     * block and then clears the remaining state.
     */
    public final void disconnectChannel()
    {
        if (this.device == null)
        {
            return;
        }

        System.out.println("关闭通道录像" + this.device + "  通道" + this.channel);

        if (this.connection != null)
        {
            this.connection.stopPlayback();

            this.connection.release();
            this.connection = null;
        }

        closeConnection();
        this.videoFormat = null;
        this.device = null;
        this.channel = -1;
        this.deviceVideoData = null;
    }

    /**
     * Stops the stream, frees queued frames, ends the draw loop, shuts down the decoder thread,
     * stops recording, audio and talk, and resets views and fields. Each resource is null-checked,
     * so a call with nothing open only resets flags and views.
     */
    public final void closeConnection()
    {
        System.out.println("closeConnection  " + this.channel);

        if (connection != null)
        {
            connection.stopVideo();
            if (this.talkOn)
                connection.stopTalk();
            connection.release();
            connection = null;
        }

        synchronized (this.frameQueue)
        {
            // Each handle is freed before its removal, all under the lock, so DecodeCallback
            // cannot add and the drainer cannot take during the sweep.
            for (; this.frameQueue.size() > 0; this.frameQueue.remove(0))
                NativeGLRenderer.FreeYUVRenderFrame((Integer) this.frameQueue
                        .get(0));
        }

        // The drainer sees false after its current sleep and exits, freeing anything queued in the
        // meantime.
        this.frameLoopRunning = false;
        this.recordingRequested = false;
        overlay.setCenterText(this.deviceId);

        overlay.setVideoState("0");
        surfaceView.clearFrame();
        surfaceView.setVisibility(View.GONE);
        if (this.player != null)
        {
            // These two flags are reset only when a decoder thread existed.
            this.videoParamsSet = false;
            this.recordLimitReached = false;
            this.player.shutdown();
            this.player = null;
        }
        resetOverlay();

        stopAudio();
        this.snapshotView.setImageBitmap(null);
        this.snapshotView.setVisibility(View.GONE);
        if (this.snapshotRenderer != null)
            this.snapshotRenderer.clear();
        if (this.audioCapture != null)
        {
            this.audioCapture.stopCapture();
            this.audioCapture = null;
        }
        this.videoFormat = null;
        this.audioParams = null;
        // Cancelling the timer here lets the next connect create a fresh one.
        if (this.timer != null)
        {
            this.timer.cancel();
            this.timer = null;
            this.frameCount = 0;
        }
        if (this.audioThread != null)
        {
            this.audioThread.close();
            this.audioThread = null;
        }
        this.overlay.clearAll();
        this.talkOn = false;
        this.lastFrameNo = 0L;

        this.device = null;
        this.channel = -1;
    }

    public final int getChannel()
    {
        return this.channel;
    }

    public final byte[] getLastVideoData()
    {
        return deviceVideoData;
    }

    public final boolean snapshot()
    {
        return captureFrame(MODE_SNAPSHOT);
    }

    /**
     * Display mode 1 reports the view width; other modes report the decoder's width, and the
     * result is 0 without a decoder thread.
     */
    public final int getVideoWidth()
    {
        int width = 0;
        if (this.player != null)
        {
            width = this.settings.getDisplayMode() == 1 ? this.viewWidth
                    : this.player.getDecoder().getWidth();
        }
        return width;
    }
    
    public final int getVideoHeight()
    {
        int height = 0;
        if (this.player != null)
        {
            height = this.settings.getDisplayMode() == 1 ? this.viewHeight
                    : this.player.getDecoder().getHeight();
        }
        return height;
    }

    /**
     * Applies to live view only and runs once until activeWindow. It stops the fps timer, captures
     * a still on the calling thread and hides the surface. Video stops, but the controller, device
     * and the talkOn and audioOn flags are kept so activeWindow can restore them.
     */
    public final void freezeWindow()
    {
        if ((this.device == null) || (this.frozen))
        {
            return;
        }

        if ((this.connectMode == 13) || (this.connectMode == 11))
        {
            return;
        }

        this.frozen = true;
        System.out.println("freezeWindow   " + this.channel);

        if (this.timer != null)
        {
            this.timer.cancel();
            this.timer = null;
            this.frameCount = 0;
        }

        // MODE_FREEZE captures on this thread without the executor.
        captureFrame(MODE_FREEZE);
        resetOverlay();
        surfaceView.setVisibility(View.GONE);
        if (this.connection != null)
        {
            this.connection.stopVideo();
            if (this.talkOn)
            {
                if ((this.connection == null) || (this.device == null))
                {
                    return;
                }
                if (this.audioCapture != null)
                {
                    this.audioCapture.stopCapture();
                    this.audioCapture = null;
                }
                this.connection.stopTalk();
                this.connection.stopAudio();
            }
            else if (this.audioOn)
            {
                System.out.println("需要关闭音频");
                this.connection.stopAudio();
            }
        }
    }

    /**
     * Reconnects live view through connect, which reuses the kept controller, then restores
     * talking or listening as they were before the freeze.
     */
    public final void activeWindow()
    {
        if ((this.device == null) || (!this.frozen))
        {
            return;
        }

        if ((this.connectMode == 13) || (this.connectMode == 11))
        {
            return;
        }

        System.out.println("activeWindow   " + this.channel);
        this.frozen = false;
        // connect also clears paused and recreates the fps timer that freezeWindow cancelled.
        connect(this.device, this.channel, 1);
        if (this.talkOn)
        {
            this.audioOn = true;
            if ((this.connection == null) || (this.device == null))
            {
                return;
            }
            this.connection.startTalk();
            if (this.audioCapture == null)
            {
                this.audioCapture = new com.lorbemex.decoder.AudioCapture();
            }
            if (this.audioParams == null)
            {
                this.audioParams = new AudioParams();
                this.audioParams.frameSize = 0xa4;
                this.audioParams.frameInterval = 0x28;
                this.audioParams.bufferSize = 65536;
                this.audioParams.sampleRate = 8000;
                this.audioParams.bitsPerSample = 16;
                this.audioThread = new AudioThread();
                this.audioThread.open(this.audioParams);
                this.audioCapture = new com.lorbemex.decoder.AudioCapture();
            }
            this.audioCapture.startCapture(this.audioParams);
            this.connection.startAudio();
        }
        else if (this.audioOn)
        {
            this.connection.startAudio();
        }
    }
}
