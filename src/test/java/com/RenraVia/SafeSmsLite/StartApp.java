package com.RenraVia.SafeSmsLite;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the phone's launcher would and prints the texts that the lock screen shows.
 * Not part of the test suite: run it with the start command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Phone.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(
				org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
		MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		System.out.println("== " + a.getString(R.string._app_name) + " ==");
		print(a.getWindow().getDecorView());
	}

	static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i));
		}
	}
}
