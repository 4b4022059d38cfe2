/*
 * Declares callbacks for a reset, a window mode change and a window switch.
 */
package com.lorbemex.suv.window;

public interface WindowActionListener {
	void onReset();

	void onWindowChanged(int windowMode);

	void onWindowSwitched(int windowNum);

}
