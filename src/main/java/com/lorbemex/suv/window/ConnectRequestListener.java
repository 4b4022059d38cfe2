/*
 * Declares one callback that receives the ChannelInfo of a requested connection.
 */
package com.lorbemex.suv.window;

import com.lorbemex.suv.device.ChannelInfo;

public interface ConnectRequestListener {
	public void onConnectRequest(ChannelInfo info);
}
