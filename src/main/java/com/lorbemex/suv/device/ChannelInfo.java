/*
 * Holds a recorder's id and name plus one decoder parameter, with a flag telling whether that
 * parameter still has to be applied.
 */
package com.lorbemex.suv.device;

/**
 * A recorder (DVR) as the windows bind to it: its id, its name and a channel parameter that is
 * still to be applied to the decoder.
 */
public final class ChannelInfo
{
    public int id;
    private String name;
    private String pendingParam;
    private volatile boolean pending;

    public ChannelInfo(int id, String name, String pendingParam)
    {
        this.id = id;
        this.name = name;
        this.pendingParam = pendingParam;
        // A null or empty parameter starts with nothing pending, so hasPendingParam stays false
        // until setPending(true).
        this.pending = pendingParam != null && !pendingParam.equals("");
    }

    public String getName()
    {
        return this.name;
    }

    public boolean hasPendingParam()
    {
        return this.pending;
    }

    public String getPendingParam()
    {
        return this.pendingParam;
    }

    public void setPending(boolean pending)
    {
        this.pending = pending;
    }
}
