// Stand-in for the Tapjoy SDK's TapjoyViewNotifier: the stand-in opens no views, so it is never called.
package com.tapjoy;

public interface TapjoyViewNotifier {
	void viewWillOpen(int viewType);

	void viewWillClose(int viewType);

	void viewDidOpen(int viewType);

	void viewDidClose(int viewType);
}
