// Stand-in for the Tapjoy SDK's TJEventRequest: an action requested by event content (never sent here).
package com.tapjoy;

public final class TJEventRequest {
	public int type;
	public String identifier;
	public int quantity;
}
