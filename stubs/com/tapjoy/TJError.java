// Stand-in for the Tapjoy SDK's TJError: an error code and message passed to TJEventCallback.
package com.tapjoy;

public final class TJError {
	public final int code;
	public final String message;

	public TJError(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
