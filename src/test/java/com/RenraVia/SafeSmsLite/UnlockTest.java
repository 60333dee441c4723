/*
 * Robolectric test that clicks MainActivity's digit keys: the wrong PIN 1235 starts no activity
 * and shows the wrong-password toast, then 1234 starts ListaContatti.
 */
package com.RenraVia.SafeSmsLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The lock screen's keypad opens the contacts list with the right PIN only. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
	/**
	 * Indexed by digit, so KEYS[d] is the key view for digit d.
	 */
	static final int[] KEYS = { R.id.lay_key0, R.id.lay_key1, R.id.lay_key2, R.id.lay_key3, R.id.lay_key4,
			R.id.lay_key5, R.id.lay_key6, R.id.lay_key7, R.id.lay_key8, R.id.lay_key9 };

	static void type(MainActivity a, String pin) {
		// c - '0' turns '5' into index 5; a non-digit character would fall outside KEYS and throw.
		for (char c : pin.toCharArray()) a.findViewById(KEYS[c - '0']).performClick();
	}

	@Test
	public void defaultPinOpensTheListAndAWrongOneDoesNot() {
		Phone.start();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(a, "1235");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.wrongPwd), ShadowToast.getTextOfLatestToast());
		// Typed right after the failed PIN with no reset, so the test relies on the keypad taking
		// a fresh entry after a failure.
		type(a, "1234");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ListaContatti.class.getName(), next.getComponent().getClassName());
	}
}
