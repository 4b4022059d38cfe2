package com.ankoclient.p2pclient;

/**
 * Stand-in for the P2P client library's ChannelConfig: the stand-in recorder sends none.
 */
public class ChannelConfig
{
}
