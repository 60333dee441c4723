// Stand-in for the Tapjoy SDK's TapjoyEarnedPointsNotifier: the stand-in never reports earned points.
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
