/*
 * Activity that chooses one of two coin fragments from its start intent and puts it in
 * R.id.container, then recolours its action bar on every resume.
 */
package com.RenraVia.SafeSmsLite;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

/**
 * Hosts the coin screens: UseCoinFragment when the extra "caricaUserCoin" is true, otherwise
 * EarnCoinFragment.
 */
public class Coins extends ActionBarActivity implements EarnCoinFragment.OnFragmentInteractionListener, UseCoinFragment.OnFragmentInteractionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		setContentView(R.layout.activity_coins);
		// Runs only on first creation, because after a recreation the fragment manager restores
		// the fragment already in the container and another replace would only repeat that work.
		if (savedInstanceState == null) {
			Bundle b = getIntent().getExtras();
			// A missing extras bundle or a missing key both count as false, so an intent without
			// extras opens the earn screen.
			boolean usa = (b != null) && b.getBoolean("caricaUserCoin", false);
			Fragment f = usa ? new UseCoinFragment() : new EarnCoinFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.container, f).commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, so a colour changed while this screen was in the background shows
		// when the user comes back.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Utils.getColour(this, false)));
	}

	@Override
	public void onFragmentInteraction(int id, Object data) {
	}
}
