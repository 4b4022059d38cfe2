package com.ankoclient.p2pclient;

/**
 * Stand-in for the P2P client library's frame. frame_type 0 is a key frame, 1 a delta frame and 2
 * audio. Video data is a raw 8-bit luminance plane of width x height.
 */
public class FramePacket
{
    public int frame_type;
    public int encode_type;
    public int frame_no;
    public long ts_sec;
    public int ts_usec;
    public int width;
    public int height;
    public byte[] data;
}
