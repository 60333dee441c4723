// Stand-in for the Tapjoy SDK's TJEvent (full-screen ads and videos): there is never any content.
package com.tapjoy;

import android.content.Context;

public final class TJEvent {

	/** Error code passed with the "no content" failure. */
	private static final int NO_CONTENT = 0;

	private final String name;
	private final TJEventCallback callback;

	public TJEvent(Context context, String name, String value, TJEventCallback callback) {
		this.name = name;
		this.callback = callback;
	}

	public void enablePreload(boolean preload) {
	}

	/** Reports at once, through sendEventFail, that there is no content. */
	public void send() {
		if (callback != null) {
			callback.sendEventFail(this, new TJError(NO_CONTENT,
					"No content for event \"" + name + "\" (offline Tapjoy stand-in)"));
		}
	}

	/** Nothing was loaded, so nothing is shown and no callback is called. */
	public void showContent() {
	}
}
