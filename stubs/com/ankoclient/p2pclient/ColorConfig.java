package com.ankoclient.p2pclient;

/**
 * Stand-in for the P2P client library's ColorConfig: the stand-in recorder sends none.
 */
public class ColorConfig
{
}
